package phone;

import android.media.AudioManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Stand-in for the phone's audio HAL parameter store behind AudioManager.setParameters and
 * getParameters. Robolectric's own shadow refuses strings without a trailing ';' and
 * answers no parameters.
 */
@Implements(AudioManager.class)
public class ShadowAudioHal extends ShadowAudioManager {
    /**
     * Values stay in this static map until reset() clears it. The real AudioManager hands them to
     * the audio HAL through AudioSystem.
     */
    private static final Map<String, String> parameters = new LinkedHashMap<>();

    @Implementation
    protected void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                parameters.put(pair, "");
            } else {
                parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
    }

    @Implementation
    protected String getParameters(String keys) {
        StringBuilder answer = new StringBuilder();
        for (String key : keys.split(";")) {
            if (parameters.containsKey(key)) {
                answer.append(key).append('=').append(parameters.get(key)).append(';');
            }
        }
        return answer.toString();
    }

    @Resetter
    public static void reset() {
        parameters.clear();
    }
}
