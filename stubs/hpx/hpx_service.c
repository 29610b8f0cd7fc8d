/*
 * Stand-in for the phone's DTS Headphone:X service library (libdts_hpx_service_c.so).
 * It implements the native methods of com.soldanor.hpx.lite.sdk.HpxComm and keeps
 * the service's state in this process: no audio is processed.
 * Return codes as HpxManager reads them: 0 success, -1 invalid argument.
 */
#include <jni.h>

#define OK 0
#define INVALID -1
#define BANDS 10
#define ROUTES 3
#define UNITY_GAIN 4096

static int enabled = 0;
static int stereo_mode = 0;
static int geq_enabled = 0;
static int gains[BANDS] = {UNITY_GAIN, UNITY_GAIN, UNITY_GAIN, UNITY_GAIN, UNITY_GAIN,
                           UNITY_GAIN, UNITY_GAIN, UNITY_GAIN, UNITY_GAIN, UNITY_GAIN};
static int tunings[ROUTES] = {-1, -1, -1};
/* Android output-device bits of each route: speakers, line-out, bluetooth */
static const int route_masks[ROUTES] = {0x2, 0x4 | 0x8, 0x80 | 0x100 | 0x200};

#define HPX(name) Java_com_soldanor_hpx_lite_sdk_HpxComm_##name

static int set_flag(int *flag, jint value)
{
    if (value != 0 && value != 1)
        return INVALID;
    *flag = value;
    return OK;
}

static jintArray int_array(JNIEnv *env, const jint *values, int count)
{
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, values);
    return array;
}

JNIEXPORT jstring JNICALL HPX(getVersions)(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env,
        "HpxClient=1.0.0;HpxService=1.0.0;EagleVersion=1.0.0;EagleDescription=Headphone:X stand-in");
}

JNIEXPORT jint JNICALL HPX(setStereoMode)(JNIEnv *env, jobject self, jint mode)
{
    if (mode < 1 || mode > 3)
        return INVALID;
    stereo_mode = mode;
    return OK;
}

JNIEXPORT jint JNICALL HPX(getStereoMode)(JNIEnv *env, jobject self)
{
    return stereo_mode;
}

JNIEXPORT jint JNICALL HPX(setHpxEnabled)(JNIEnv *env, jobject self, jint enable)
{
    return set_flag(&enabled, enable);
}

JNIEXPORT jint JNICALL HPX(getHpxEnabled)(JNIEnv *env, jobject self)
{
    return enabled;
}

JNIEXPORT jintArray JNICALL HPX(getGEQGain)(JNIEnv *env, jobject self, jint band)
{
    jint result[2] = {INVALID, -1};
    if (band >= 0 && band < BANDS) {
        result[0] = OK;
        result[1] = gains[band];
    }
    return int_array(env, result, 2);
}

JNIEXPORT jint JNICALL HPX(setGEQGain)(JNIEnv *env, jobject self, jint band, jint gain)
{
    if (band < 0 || band >= BANDS || gain < 0)
        return INVALID;
    gains[band] = gain;
    return OK;
}

JNIEXPORT jintArray JNICALL HPX(getGEQGainAll)(JNIEnv *env, jobject self)
{
    jint result[BANDS + 1];
    result[0] = OK;
    for (int i = 0; i < BANDS; i++)
        result[i + 1] = gains[i];
    return int_array(env, result, BANDS + 1);
}

JNIEXPORT jint JNICALL HPX(setGEQGainAll)(JNIEnv *env, jobject self, jintArray values)
{
    jint count = (*env)->GetArrayLength(env, values);
    jint copy[BANDS];
    if (count > BANDS)
        return INVALID;
    (*env)->GetIntArrayRegion(env, values, 0, count, copy);
    for (int i = 0; i < count; i++)
        if (copy[i] < 0)
            return INVALID;
    for (int i = 0; i < count; i++)
        gains[i] = copy[i];
    return OK;
}

JNIEXPORT jint JNICALL HPX(getGEQEnabled)(JNIEnv *env, jobject self)
{
    return geq_enabled;
}

JNIEXPORT jint JNICALL HPX(setGEQEnabled)(JNIEnv *env, jobject self, jint enable)
{
    return set_flag(&geq_enabled, enable);
}

/* HpxManager passes the route type first, then the tuning's uid */
JNIEXPORT jint JNICALL HPX(setTuning)(JNIEnv *env, jobject self, jint route, jint uid)
{
    if (route < 0 || route >= ROUTES || uid < 0)
        return INVALID;
    tunings[route] = uid;
    return OK;
}

JNIEXPORT jint JNICALL HPX(getTuning)(JNIEnv *env, jobject self, jint route)
{
    if (route < 0 || route >= ROUTES)
        return INVALID;
    return tunings[route];
}

JNIEXPORT jint JNICALL HPX(resetHpx)(JNIEnv *env, jobject self)
{
    for (int i = 0; i < BANDS; i++)
        gains[i] = UNITY_GAIN;
    return OK;
}

JNIEXPORT jint JNICALL HPX(getRouteMask)(JNIEnv *env, jobject self, jint route)
{
    if (route < 0 || route >= ROUTES)
        return INVALID;
    return route_masks[route];
}
