package phone;

import android.media.AudioSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioSystem;

/**
 * Stand-in for the audio HAL's stream volume indexes behind AudioSystem, which the native side
 * keeps on the phone: an index set for a stream and device reads back, 0 until one is set.
 */
@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowAudioVolume extends ShadowAudioSystem {
    private static final Map<String, Integer> indexes = new ConcurrentHashMap<>();

    @Implementation
    protected static int setStreamVolumeIndex(int stream, int index, int device) {
        indexes.put(stream + ":" + device, index);
        return AudioSystem.AUDIO_STATUS_OK;
    }

    @Implementation
    protected static int getStreamVolumeIndex(int stream, int device) {
        return indexes.getOrDefault(stream + ":" + device, 0);
    }

    @Resetter
    public static void reset() {
        indexes.clear();
        ShadowAudioSystem.reset();
    }
}
