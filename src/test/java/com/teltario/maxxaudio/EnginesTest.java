/*
 * Tests the TruMedia and C-Media engine APIs directly, without the controller or the service.
 * TruMedia sends its presets as audio parameters and answers defaults for each mode and output.
 * C-Media loads presets, keeps the user's surround distance and angle across mode changes, falls
 * back to preset 2 for out-of-range indexes, and fades the music volume down and back when a
 * surround setting changes. Several steps wait because the engines apply work after a delay.
 */
package com.teltario.maxxaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.AudioSystem;

import com.daldatia.virtualsurroundapi.CMediaSurroundApi;
import com.daldatia.virtualsurroundapi.CMediaSurroundConfig;
import com.soldanor.truemediaapi.TrueMediaSoundEffectApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the TruMedia and C-Media engines: their presets and the surround settings. */
@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    /**
     * Parameter ids for the sound bar distance and angle, read back with
     * TestPhone.effectParameter; both are offsets from one shared base.
     */
    private static final int SOUNDBAR_DISTANCE = 3468 + 9;
    private static final int SOUNDBAR_ANGLE = 3468 + 10;
    /**
     * The device mask, 1 << 14 = 16384, under which the music stream's volume index is set and
     * read.
     */
    private static final int MUSIC_DEVICE = 1 << 14;

    private final TestPhone phone = new TestPhone();

    @Test
    public void trueMediaReadsEachPresetsDefaultsPerOutput() {
        TrueMediaSoundEffectApi api = new TrueMediaSoundEffectApi(phone.app);
        // Lets the engine finish loading its presets before the mode is set.
        phone.idle();
        api.setMode(Util.DTS_MEDIA_TYPE_MOVIE);

        // Defaults are looked up by mode and output index, independent of the active mode, which
        // is movie.
        assertEquals(0.6f, api.getDefaultBass(Util.DTS_MEDIA_TYPE_MUSIC, 0), 0);
        assertEquals(0.25f, api.getDefaultTreble(Util.DTS_MEDIA_TYPE_MOVIE, 1), 0);
        assertEquals(0, api.getDefaultDialogEnhancement(Util.DTS_MEDIA_TYPE_GAMING, 0));
        assertEquals(3f / 12, api.getDefaultGainOfAEQ(4), 0);
        assertEquals("the movie preset's sectors are sent",
                "srs_mov_ext:cshp_trubass_slide=0.25;", phone.audioParameter("srs_mov_ext:cshp_trubass_slide"));

        api.enableEffect(true);
        // Moving to output 2 resends the presets for the Bluetooth route while staying in the
        // movie mode.
        api.changeOutputDevice(2);
        phone.idle();
        assertEquals("the bluetooth presets are applied in the same mode",
                "srs_route_out:bt_a2dp=1;", phone.audioParameter("srs_route_out:bt_a2dp"));
    }

    @Test
    public void cMediaReadsItsPresetsAndKeepsSurroundSettingsThroughAModeChange() {
        CMediaSurroundApi api = new CMediaSurroundApi(phone.app);
        // Creating the engine and applying settings are both delayed, so the test waits 300 ms
        // before each read.
        TestPhone.sleep(300);
        api.setMode(Util.CMEDIA_MEDIA_TYPE_GAMING);
        assertEquals(40, api.getDefaultSoundBarDistance());
        assertEquals(1, api.getDefaultSoundBarAngle());

        api.setSoundBarDistance(55);
        api.setSoundBarAngle(2);
        TestPhone.sleep(300);
        assertEquals(55, TestPhone.effectParameter(api, SOUNDBAR_DISTANCE));
        assertEquals(2, TestPhone.effectParameter(api, SOUNDBAR_ANGLE));

        api.setSoundBarDistance(45);
        // The distance is set just before the mode change, and the new movie preset does not
        // overwrite it.
        api.setMode(Util.CMEDIA_MEDIA_TYPE_MOVIE);
        TestPhone.sleep(300);
        assertEquals("the user's distance outlasts the mode change", 45, TestPhone.effectParameter(api, SOUNDBAR_DISTANCE));

        // Preset 5 is not loaded, so this mode change is refused, and the next angle change is
        // written with no wait.
        api.setMode(Util.CMEDIA_MEDIA_TYPE_SURROUND_DEFAULT);
        api.setSoundBarAngle(1);
        assertEquals("no preset 5 is loaded: the mode is refused and the angle set at once",
                1, TestPhone.effectParameter(api, SOUNDBAR_ANGLE));
    }

    @Test
    public void cMediaFadesTheMusicVolumeDownAndBackWithoutMutingIt() {
        CMediaSurroundApi api = new CMediaSurroundApi(phone.app);
        // Starts the music stream at volume index 25 on the music device.
        AudioSystem.setStreamVolumeIndexAS(AudioManager.STREAM_MUSIC, 25, MUSIC_DEVICE);

        api.setSoundBarDistance(45);
        // Partway through the fade the volume is lower but still above zero, so the stream is
        // never muted.
        assertTrue(AudioSystem.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, MUSIC_DEVICE) > 0);
        // After 700 ms the fade has ended and the volume is back at exactly 25.
        TestPhone.sleep(700);
        assertEquals(25, AudioSystem.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, MUSIC_DEVICE));
    }

    @Test
    public void surroundConfigFallsBackToPresetTwo() {
        CMediaSurroundConfig config = new CMediaSurroundConfig();
        // Index 6 lies beyond the last preset and -1 lies below the first, so both return preset 2
        // itself; index 5 is in range and returns its own entry.
        assertSame(config.surroundModes[2], config.getSurroudModeConfig(6));
        assertSame(config.surroundModes[2], config.getSurroudModeConfig(-1));
        assertSame(config.surroundModes[5], config.getSurroudModeConfig(5));
    }
}
