/*
 * Runs one test per job of the MaxxAudio service, each started from the same entry point the phone
 * or the UI app uses: boot, broadcasts, binder calls, device and display changes, user switches,
 * media server death and files written by the audio services. The later tests call the engine APIs
 * and the settings store (IceSound, HPX, TruMedia, C-Media, AudioWizardDataManager) directly. Most
 * service tests boot the TestPhone to obtain the binder, register the fake UI callback when views
 * matter, and then check the engine state, audio parameters, system properties and the per-user
 * preference files.
 */
package com.teltario.maxxaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.view.Display;

import com.daldatia.virtualsurroundapi.CMediaSurroundApi;
import com.soldanor.hpx.lite.sdk.HpxManager;
import com.soldanor.hpx.lite.sdk.StereoMode;
import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo.Route;
import com.soldanor.hpxapi.HPXapi;
import com.soldanor.truemediaapi.TrueMediaSoundEffectApi;
import com.teltario.maxxaudio.aidl.IMaxxAudioService;

import dk.obbenia.icesound.IceSoundService;
import dk.obbenia.icesoundapi.IIceSoundApiListener;
import dk.obbenia.icesoundapi.IceSoundApi;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import phone.Phone;

/** One test for each thing the service does, started where the phone or the UI app starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Parameter ids for the sound bar distance and LFE gain, read back with
     * TestPhone.effectParameter from the C-Media effect.
     */
    static final int SOUNDBAR_DISTANCE = 3468 + 9;
    static final int SOUNDBAR_LFE_GAIN = 3468 + 13;

    private final TestPhone phone = new TestPhone();

    @Test
    public void bootRestoresSavedSettingsOnTheServingEngine() throws Exception {
        // Saves the settings before boot: the effect is on and the speaker uses mode 3, which is
        // movie as the assertions below show; the movie bass is stored in the file for user 0.
        phone.prefs("setting_audio_effect").edit().putInt("status", 1).putInt("speaker", 3).commit();
        phone.prefs("setting_audio_effect_0").edit().putInt("speaker_movie_bass", 8).commit();

        IMaxxAudioService binder = phone.boot(true);
        // Gives the restore 3 s to reach the engine before anything is read.
        phone.waitFor(3000);

        assertTrue(binder.isEffectEnabled());
        assertEquals(3, binder.getEffectMediaType());
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, phone.iceSound.getMode());
        // The saved bass of 8 ends up on ICE as 8.0.
        assertEquals(8f, phone.iceSound.getSmartBassLevel(), 0);
    }

    @Test
    public void viewTriggerStartsTheUiApp() {
        phone.installUiApp();
        phone.broadcast(new Intent(Util.ACTION_START_FLOAT_VIEW));

        assertEquals(Phone.UI_PACKAGE, shadowOf(phone.app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void callbacksReachTheRegisteredCallbackUntilUnregistered() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        binder.registerCallback(phone.callback, "ui");
        // While a callback is registered, ringtone state 2 and then an external display produce
        // update, hires true and close, in that order.
        phone.broadcast(new Intent("asus.intent.action.RINGTONE_PRESET").putExtra("state", 2));
        phone.display(Display.TYPE_EXTERNAL);
        assertEquals(Arrays.asList("update", "hires true", "close"), phone.callbacks);

        binder.unregisterCallback(phone.callback);
        // After the callback is unregistered, removing the display adds no further call.
        phone.display(-1);
        assertEquals(3, phone.callbacks.size());
    }

    @Test
    public void effectOnOffReachesEnginesParametersAndSettings() throws Exception {
        IMaxxAudioService binder = phone.boot(true);

        // Disabling reaches every target: ICE off, HPX off, audioeffect=off, the system property
        // set to "0", and status 0 saved for user 0.
        assertTrue(binder.setEffectEnabled(false));
        assertFalse(binder.isEffectEnabled());
        assertEquals(Util.OBBENIA_MEDIA_TYPE_OFF, phone.iceSound.getMode());
        assertFalse(HpxManager.getInstance().getHeadphoneXEnabled().getBoolean());
        assertEquals("audioeffect=off;", phone.audioParameter("audioeffect"));
        assertEquals("0", SystemProperties.get("sys.config.maxxaudio"));
        assertEquals(0, phone.prefs("setting_audio_effect").getInt("status", -1));

        // Re-enabling goes back to the speaker's mode, music, rather than a fixed mode.
        assertTrue(binder.setEffectEnabled(true));
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MUSIC, phone.iceSound.getMode());
        assertEquals("audioeffect=on;", phone.audioParameter("audioeffect"));
    }

    @Test
    public void effectModeIsAppliedAndKeptPerOutputDevice() throws Exception {
        IMaxxAudioService binder = phone.boot(true);

        assertTrue(binder.setEffectMediaType(Util.MODE_GAMING));
        assertEquals(Util.OBBENIA_MEDIA_TYPE_GAMES, phone.iceSound.getMode());
        // The mode is saved under the "speaker" key as 4, the value of MODE_GAMING.
        assertEquals(4, phone.prefs("setting_audio_effect").getInt("speaker", -1));

        // The headset has its own mode, music, and unplugging it brings back the speaker's gaming
        // mode, so modes are kept for each output device.
        phone.headset(true);
        assertEquals(Util.MODE_MUSIC, binder.getEffectMediaType());
        phone.headset(false);
        assertEquals(Util.MODE_GAMING, binder.getEffectMediaType());
    }

    @Test
    public void smartModeFollowsTheForegroundAppUntilTheScreenGoesOff() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        phone.waitFor(3000);
        assertTrue(binder.setEffectMediaType(Util.MODE_SMART));

        // A video app in the foreground switches smart mode to movie within one second.
        phone.top("com.google.android.youtube");
        phone.waitFor(1000);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, phone.iceSound.getMode());

        // With the screen off, a recorder app in the foreground is ignored for 3 s and movie stays
        // in place.
        phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        phone.top("com.teltario.soundrecorder");
        phone.waitFor(3000);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, phone.iceSound.getMode());
    }

    @Test
    public void advancedSettingsReachTheEngineReadBackAndAreSaved() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        SharedPreferences saved = phone.prefs("setting_audio_effect_0");

        // Band 2 is the 1 kHz band: its gain is saved under speaker_music_band1k, and its range is
        // -12..12.
        assertTrue(binder.setSmartBassLevel(12, 0));
        assertTrue(binder.setFreqBandandGain(2, -6, 0));
        assertEquals(12, binder.getSmartBassLevel());
        assertEquals(-6, binder.getFreqBandandGain(2));
        assertEquals(12, saved.getInt("speaker_music_bass", 0));
        assertEquals(-6, saved.getInt("speaker_music_band1k", 0));
        assertArrayEquals(new int[] {-12, 12}, binder.getRange(AdvancedSettingsContainer.TYPE_BAND_1K));

        // Resetting output 0 sets the bass back to 0 both in the engine and in the saved file.
        binder.resetAdvancedSettings(0);
        assertEquals(0, binder.getSmartBassLevel());
        assertEquals(0, saved.getInt("speaker_music_bass", -1));
    }

    @Test
    public void virtualSurroundOnASupportedUsbSpeaker() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        // Only this USB device name counts as a supported USB speaker.
        phone.usb("USB Sound Device");
        assertTrue(binder.isUsbDeviceOn());

        assertTrue(binder.setVirtualSurroundDistance(40));
        assertTrue(binder.setVirtualSurroundEnabled(true));
        // C-Media applies the distance after a delay, so the test waits before reading the effect
        // parameter.
        TestPhone.sleep(500);
        assertEquals(40, binder.getVirtualSurroundDistance());
        assertEquals(40, TestPhone.effectParameter(phone.cMedia(), SOUNDBAR_DISTANCE));
        assertEquals("cmedia_effect=on;", phone.audioParameter("cmedia_effect"));

        // Unplugging sets cmedia_effect to none rather than off.
        phone.usb(null);
        assertEquals("cmedia_effect=none;", phone.audioParameter("cmedia_effect"));
        // Any other USB device is flagged as unsupported and does not count as a connected USB
        // device.
        phone.usb("Other Dongle");
        assertTrue(binder.isUnsupportUsbAudio());
        assertFalse(binder.isUsbDeviceOn());
    }

    @Test
    public void headphoneStereoModeAndTuningInTheHpxService() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        phone.headset(true);

        // Stereo preference 1 corresponds to the FRONT stereo mode in HPX.
        binder.setStereoPreference(1);
        binder.setDeviceTuning("Over-ear");
        assertEquals(1, binder.getStereoMode());
        assertEquals(StereoMode.FRONT, HpxManager.getInstance().getStereoMode().getStereoMode());
        assertEquals("Over-ear", binder.getDeviceTuning());
        // The Over-ear tuning is set on the LINE_OUT route as uid 12 while the wired headset is
        // connected.
        assertEquals(12, HpxManager.getInstance().getTuning(Route.LINE_OUT).getTuningInfo().getUid());
        assertArrayEquals(new String[] {"Featured 2"}, binder.getFeaturedNameList(2));
    }

    @Test
    public void outputRoutingDetectsDevicesAndDisablesWhereUnsupported() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        binder.registerCallback(phone.callback, "ui");

        phone.headset(true);
        assertTrue(binder.isWiredHeadSetConnected());
        assertEquals(Util.OUTPUT_DEVICE_HEADSET, phone.iceSound.getPath());
        phone.headset(false);
        phone.bluetooth("WH-1000");
        assertTrue(binder.isA2dpBTDeviceConnected());
        assertFalse(binder.isUnsupportedBTHeadsetOn());
        phone.bluetooth(null);

        // An external display disables HPX and closes the view.
        phone.display(Display.TYPE_EXTERNAL);
        assertTrue(binder.isExternalDeviceConntectd());
        assertFalse(HpxManager.getInstance().getHeadphoneXEnabled().getBoolean());
        assertEquals("close", phone.callbacks.get(phone.callbacks.size() - 1));

        // A virtual display is added before the external one is removed, so the removal is still
        // detected when another display remains.
        ShadowDisplayManager.addDisplay("", Display.TYPE_VIRTUAL);
        phone.display(-1);
        assertFalse("a later internal display does not hide the external one's removal", binder.isExternalDeviceConntectd());
    }

    @Test
    public void ringtonePresetIsLockedThenReleasedToTheUserMode() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        binder.registerCallback(phone.callback, "ui");

        // While the ringtone preset holds, the system property reads "9" and the engine stays on
        // the ringtone mode.
        phone.broadcast(new Intent("asus.intent.action.RINGTONE_PRESET").putExtra("state", 1));
        assertEquals(Util.OBBENIA_MEDIA_TYPE_RINGTONE, phone.iceSound.getMode());
        assertEquals("9", SystemProperties.get("sys.config.maxxaudio"));
        // A mode chosen during the lock is not applied at once; it takes effect 500 ms after the
        // release.
        binder.setEffectMediaType(Util.MODE_MOVIE);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_RINGTONE, phone.iceSound.getMode());
        assertTrue(phone.callbacks.contains("hires false"));

        phone.broadcast(new Intent("asus.intent.action.RINGTONE_PRESET").putExtra("state", 0));
        phone.waitFor(500);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, phone.iceSound.getMode());
    }

    @Test
    public void userSwitchSavesUnderTheNewUser() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        // After the switch to user 10, settings are written to that user's file, and the file for
        // user 0 gets no new key.
        phone.user(10);

        binder.setSmartTrebleLevel(7, 0);
        assertEquals(7, phone.prefs("setting_audio_effect_10").getInt("speaker_music_treble", -1));
        assertFalse(phone.prefs("setting_audio_effect_0").contains("speaker_music_treble"));
    }

    @Test
    public void mediaServerDeathClosesTheViewAndReinitialisesTheEffect() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        binder.registerCallback(phone.callback, "ui");
        // ICE is turned off first, so finding music mode later proves that the effect was set up
        // again.
        phone.iceSound.setMode(Util.OBBENIA_MEDIA_TYPE_OFF);

        phone.mediaServerDied();
        assertTrue(phone.callbacks.contains("close"));
        // Reinitialisation runs after a delay, so the test waits 3 s.
        phone.waitFor(3000);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MUSIC, phone.iceSound.getMode());
    }

    @Test
    public void hpxObserversUpdateTheViewAndFollowAndroidsEqualizer() throws Exception {
        // The playback status file is written before boot, so the service starts with a known
        // value.
        write("/data/misc/dts/playbackstatus.info", "2");
        IMaxxAudioService binder = phone.boot(true);
        binder.registerCallback(phone.callback, "ui");
        phone.callbacks.clear();
        try {
            write("/data/misc/dts/playbackstatus.info", "6");
            write("/data/misc/dts/androideffect.info", "1");
            // Polls up to 50 times at 100 ms intervals, 5 s in all, until an update arrives and
            // the graphic EQ is off.
            for (int i = 0; i < 50 && (phone.callbacks.isEmpty() || HpxManager.getInstance().getGEQEnabled().getBoolean()); i++) {
                TestPhone.sleep(100);
            }
            assertTrue(phone.callbacks.contains("update"));
            assertFalse(HpxManager.getInstance().getGEQEnabled().getBoolean());
        } finally {
            // Resets the Android effect flag and deletes the status file, so that later tests do
            // not see them.
            write("/data/misc/dts/androideffect.info", "0");
            new File("/data/misc/dts/playbackstatus.info").delete();
        }
    }

    @Test
    public void iceSoundApiSetsAndReadsBackOrAnswersNoConnection() {
        IceSoundApi api = new IceSoundApi(phone.app);
        // With no service installed, every call returns ERROR_NOCONNECTION instead of throwing.
        assertEquals(IceSoundApi.ERROR_NOCONNECTION, api.setMode(2));

        IceSoundService.install(phone.app);
        boolean[] connected = new boolean[1];
        api = new IceSoundApi(phone.app, new IIceSoundApiListener() {
            public void onIceApiConnect() {
                connected[0] = true;
            }

            public void onIceApiDisconnect() {
                connected[0] = false;
            }
        });
        api.connectService();
        // The bind completes only when the phone runs its pending work, and the listener then
        // reports the connection.
        phone.idle();
        assertTrue(connected[0]);
        assertEquals(IceSoundApi.ERROR_OK, api.setModeAndPath(3, 1));
        // Sets band 4 to gain 6, which reads back as 6.0 below.
        assertEquals(IceSoundApi.ERROR_OK, api.setFreqBandandGain(4, 6, 1, 1));
        assertEquals(3, api.getMode());
        assertEquals(1, api.getPath());
        assertEquals(6f, api.getFreqBandandGain(4), 0);

        api.disconnectService();
        assertFalse(connected[0]);
        // Once the listener reports the disconnect, getMode returns the ERROR_NOCONNECTION code in
        // place of a mode.
        assertEquals(IceSoundApi.ERROR_NOCONNECTION, api.getMode());
    }

    @Test
    public void hpxSdkAnswersFromTheServiceAndTheTuningFile() {
        HPXapi hpx = new HPXapi(phone.app, null);
        hpx.switchRoute(1);
        hpx.setHeadPhoneTuning("Over-ear");
        // HPXapi band 3 is stored in the manager's band 7, as the assertion below reads it.
        hpx.setGEQGain(3, 6);

        assertEquals("Over-ear", hpx.getTuning());
        assertEquals(6, HpxManager.getInstance().getGEQGain(7).getInt());
        // For the Bluetooth route the generic tunings are exactly In-ear and Over-ear, in that
        // order.
        assertEquals(Arrays.asList("In-ear", "Over-ear"), Arrays.asList(
                HpxManager.getInstance().queryGenericTunings(Route.BLUETOOTH).getTuningInfoList()
                        .stream().map(t -> t.getName()).toArray()));
    }

    @Test
    public void trueMediaSendsPresetsAndLevelsAsAudioParameters() {
        TrueMediaSoundEffectApi api = new TrueMediaSoundEffectApi(phone.app);
        // Lets the engine load its presets before it is enabled.
        phone.idle();
        api.enableEffect(true);
        api.setMode(Util.DTS_MEDIA_TYPE_MUSIC);
        api.setBass(0.25f);
        api.setGainOfAEQByChannel(0.5f, 0);

        assertEquals("srs_cfg:srs_skip=0;", phone.audioParameter("srs_cfg:srs_skip"));
        // The music preset's definition slide is sent as 0.4.
        assertEquals("srs_mus_int:wowhd_definition_slide=0.4;", phone.audioParameter("srs_mus_int:wowhd_definition_slide"));
        assertEquals(0.25f, api.getBass(), 0);
        assertEquals(0.5f, api.getGainOfAEQ(0), 0);
        // A band gain of 0.5 counts as 6 dB, so the input gain is 10^(-6/20), about 0.501; the
        // other bands are unset and add no reduction.
        assertEquals("the input gain drops by the band's 6 dB; unset bands count for nothing",
                "srs_mus_spk_int:trumedia_igain_int=" + Math.pow(10, -6f / 20) + ";",
                phone.audioParameter("srs_mus_spk_int:trumedia_igain_int"));
    }

    @Test
    public void cMediaSendsPresetsAndSoundbarSettingsAsEffectParameters() {
        CMediaSurroundApi api = new CMediaSurroundApi(phone.app);
        api.setMode(Util.CMEDIA_MEDIA_TYPE_MOVIE);
        // The movie preset's LFE gain of -2 is readable only after the 300 ms delay.
        TestPhone.sleep(300);
        assertEquals(-2, TestPhone.effectParameter(api, SOUNDBAR_LFE_GAIN));

        // Unlike the mode's preset, the distance is written at once.
        api.setSoundBarDistance(45);
        assertEquals(45, TestPhone.effectParameter(api, SOUNDBAR_DISTANCE));
        assertEquals(45, api.getSoundBarDistance());
    }

    @Test
    public void settingsStoreRoundTripsAndReadsLegacyKeysOnce() {
        AudioWizardDataManager data = AudioWizardDataManager.getInstance(phone.app);
        HashMap<Integer, Integer> modes = new HashMap<>();
        modes.put(Util.OUTPUT_DEVICE_HEADSET, Util.MODE_VOCAL);
        // Saves the headset's vocal mode and movie as the suitable mode for user 0; no status is
        // passed, and status loads back as 0.
        data.saveNormalSettings("settings", 0, modes, Util.MODE_MOVIE);
        AdvancedSettingsContainer advanced = new AdvancedSettingsContainer();
        advanced.setBand(AdvancedSettingsContainer.TYPE_BAND_8K, -3, Util.OUTPUT_DEVICE_HEADSET);
        // Saves one container twice under gaming: first band 8K at -3 for the headset, then
        // distance 55 for the USB speaker; both survive the load.
        data.saveAdvancedSettings("advanced", advanced, Util.OUTPUT_DEVICE_HEADSET, Util.MODE_GAMING);
        advanced.setSurroundDistance(55);
        data.saveAdvancedSettings("advanced", advanced, Util.OUTPUT_DEVICE_USB_SPEAKER, Util.MODE_GAMING);

        int[] normal = data.loadNormalSettings("settings", 0);
        HashMap<Integer, AdvancedSettingsContainer> loaded = new HashMap<>();
        // The loader fills existing containers, so one container is created for each mode first.
        for (int mode : Util.indexofModes) {
            loaded.put(mode, new AdvancedSettingsContainer());
        }
        data.loadAdvancedSettings("advanced", loaded);
        assertEquals(0, normal[AudioWizardDataManager.INDEX_STATUS]);
        assertEquals(Util.MODE_VOCAL, normal[AudioWizardDataManager.INDEX_HEADSET]);
        assertEquals(Util.MODE_MOVIE, normal[AudioWizardDataManager.INDEX_SUITABLEMODE]);
        assertEquals(-3, loaded.get(Util.MODE_GAMING).getValue(AdvancedSettingsContainer.TYPE_BAND_8K, Util.OUTPUT_DEVICE_HEADSET));
        assertEquals(55, loaded.get(Util.MODE_GAMING).getValue(AdvancedSettingsContainer.TYPE_SURROUND_DISTANCE, Util.OUTPUT_DEVICE_USB_SPEAKER));

        // Writes legacy keys for user 7 that carry a status of 1 and the gaming mode on the
        // speaker.
        phone.prefs("settings").edit().putInt("7_status", 1).putInt("7_speaker", Util.MODE_GAMING).commit();
        assertEquals(Util.MODE_GAMING, data.loadNormalSettings("settings", 7)[AudioWizardDataManager.INDEX_SPEAKER]);
        // The second load reports status 0 although the legacy key held 1, so the legacy keys
        // count only on the first load.
        assertEquals(0, data.loadNormalSettings("settings", 7)[AudioWizardDataManager.INDEX_STATUS]);
    }

    // Rewrites the file in place, as the phone's audio services do
    private static void write(String path, String value) throws IOException {
        // Mode "rw" creates the file if it is missing and writes from the start; each value here
        // is one character plus a newline, so every write exactly covers the previous one.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.write((value + "\n").getBytes());
        }
    }
}
