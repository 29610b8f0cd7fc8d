package com.teltario.maxxaudio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;

import com.soldanor.hpx.lite.sdk.HpxManager;
import com.soldanor.hpx.lite.sdk.util.HpxRouteObserver;
import com.teltario.maxxaudio.aidl.ICallback;

import java.io.File;
import java.util.List;
import com.daldatia.virtualsurroundapi.CMediaSurroundApi;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

/** The phone stand-in for one test, with fresh app singletons, and what the tests read back. */
class TestPhone extends Phone {
    static final String HPX_LIBRARY = "/system/lib64/libdts_hpx_service_c.so";
    static final String CMEDIA_LIBRARY = "/system/lib/libcmxearfx.so";

    /**
     * A copy-on-write list lets a test read or iterate the log while binder calls add to it from
     * another thread, without a ConcurrentModificationException.
     */
    final List<String> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Each call appends one entry: "update", "close", or "hires true"/"hires false".
     */
    final ICallback callback = new ICallback.Stub() {
        @Override
        public void updateAudioWizardView() {
            callbacks.add("update");
        }

        @Override
        public void closeAudioWizardView() {
            callbacks.add("close");
        }

        @Override
        public void updateHiResCover(boolean hires) {
            callbacks.add("hires " + hires);
        }
    };

    TestPhone() {
        // These names must match the private static fields exactly. ReflectionHelpers throws if a
        // field is not found.
        ReflectionHelpers.setStaticField(AudioWizardDataManager.class, "audioWizardDataManager", null);
        ReflectionHelpers.setStaticField(HpxManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(HpxRouteObserver.class, "mInstance", null);
    }

    String audioParameter(String key) {
        // With ShadowAudioHal as the AudioManager shadow, this returns "key=value;" for a key that
        // was set, and an empty string otherwise.
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getParameters(key);
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A parameter of C-Media's equalizer effect. */
    static int effectParameter(CMediaSurroundApi cMedia, int parameter) {
        // getParameter fills the one-element array. The effect is the C-Media API's private
        // mEqualizer, reached by reflection.
        int[] value = new int[1];
        ReflectionHelpers.<AudioEffect>getField(cMedia, "mEqualizer").getParameter(parameter, value);
        return value[0];
    }

    /** The C-Media engine of the booted service. */
    CMediaSurroundApi cMedia() {
        // The path is service.mController.mCMediaApi. The service field is set only by boot(), so
        // that must run first.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mController"), "mCMediaApi");
    }

    /** Runs the test on a phone without that file under /system. */
    static void without(String path, Runnable test) {
        File file = new File(path);
        File aside = new File(path + ".aside");
        // renameTo reports failure by returning false rather than throwing, so this check keeps
        // the test from running with the file still in place.
        if (!file.renameTo(aside)) {
            throw new IllegalStateException("cannot move " + path);
        }
        try {
            test.run();
        } finally {
            // The finally block puts the file back even when the test throws.
            aside.renameTo(file);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
