package dk.obbenia.icesound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IceSound service app (ICEpower) that IceSoundApi binds. It keeps the
 * active mode (1..6) and path, and for each mode and path the levels in dB; it answers
 * band gains as linear gains, as the service does. Nothing is processed.
 */
public class IceSoundService extends IIceSoundRemoteService.Stub {
    public static final int ERROR_INVALID = -1;

    private static final int BASS = 0;
    private static final int TREBLE = 1;
    private static final int DIALOG = 2;
    private static final int LOUDNESS = 3;
    private static final int FIRST_BAND = 4;
    private static final int BANDS = 5;

    private int mode = 1;
    private int path = 0;
    private final Map<String, float[]> levels = new HashMap<>();

    /** Installs the IceSound app and lets IceSoundApi's bind intent reach this service. */
    public static IceSoundService install(Application application) {
        PackageInfo info = new PackageInfo();
        info.packageName = "dk.obbenia.icesound";
        shadowOf(application.getPackageManager()).installPackage(info);

        ComponentName component = new ComponentName("dk.obbenia.icesound", "dk.obbenia.icesound.IceSoundService");
        Intent bind = new Intent("dk.obbenia.icesound.ICESOUNDSERVICE").setComponent(component);
        IceSoundService service = new IceSoundService();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, service);
        return service;
    }

    private float[] active() {
        return levels.computeIfAbsent(mode + ":" + path, key -> new float[FIRST_BAND + BANDS]);
    }

    private int set(int index, float levelDB, float enable) {
        active()[index] = enable == 0 ? 0 : levelDB;
        return 0;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int getPath() {
        return path;
    }

    @Override
    public int setMode(int mode) {
        if (mode < 1 || mode > 6) {
            return ERROR_INVALID;
        }
        this.mode = mode;
        return 0;
    }

    @Override
    public int setPath(int path) {
        this.path = path;
        return 0;
    }

    @Override
    public int setModeAndPath(int mode, int path) {
        if (setMode(mode) != 0) {
            return ERROR_INVALID;
        }
        return setPath(path);
    }

    @Override
    public int setFreqBandandGain(int freqBand, float levelDB, float enable, float q) {
        if (freqBand < 0 || freqBand >= BANDS) {
            return ERROR_INVALID;
        }
        return set(FIRST_BAND + freqBand, levelDB, enable);
    }

    @Override
    public int setDialogEnhancerLevel(float levelDB, float enable) {
        return set(DIALOG, levelDB, enable);
    }

    @Override
    public int setSmartBassLevel(float levelDB, float enable) {
        return set(BASS, levelDB, enable);
    }

    @Override
    public int setSmartTrebleLevel(float levelDB, float enable) {
        return set(TREBLE, levelDB, enable);
    }

    @Override
    public int setLoudnessLevel(float enable) {
        return set(LOUDNESS, enable, 1);
    }

    @Override
    public float getFreqBandandGain(int freqBand) {
        if (freqBand < 0 || freqBand >= BANDS) {
            return ERROR_INVALID;
        }
        return (float) Math.pow(10, active()[FIRST_BAND + freqBand] / 20);
    }

    @Override
    public float getDialogEnhancerLevel() {
        return active()[DIALOG];
    }

    @Override
    public float getSmartBassLevel() {
        return active()[BASS];
    }

    @Override
    public float getSmartTrebleLevel() {
        return active()[TREBLE];
    }

    @Override
    public float getLoudnessLevel() {
        return active()[LOUDNESS];
    }
}
