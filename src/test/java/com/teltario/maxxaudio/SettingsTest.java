/*
 * Robolectric tests of three sets of rules. The first is AdvancedSettingsContainer's per-setting
 * ranges and its default value. The second is how AudioWizardDataManager reads per-user legacy
 * preference keys once and then drops them. The third is how SmartModeManager picks a mode: by the
 * foreground package, and then, with audio.wizard.video set, by playback signals from the sound
 * recorder. Each test drives the app through a TestPhone, which supplies the application, the
 * preferences, the foreground app and the broadcasts.
 */
package com.teltario.maxxaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the settings (ranges, the store's legacy keys) and of smart mode's choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit 4 builds a new SettingsTest for every test method, so each test gets its own
     * TestPhone, whose constructor clears the cached singletons first.
     */
    private final TestPhone phone = new TestPhone();

    @Test
    public void advancedSettingsTakeOnlyValuesInTheirRangeOrTheDefault() {
        AdvancedSettingsContainer settings = new AdvancedSettingsContainer();

        // Bass takes 20 but refuses 21, so 20 is its top. A refused call returns false and leaves
        // the stored value alone: bass still reads 20 below.
        assertTrue(settings.setBass(20, 0));
        assertFalse(settings.setBass(21, 0));
        assertFalse(settings.setTreble(-1, 0));
        assertFalse(settings.setBand(AdvancedSettingsContainer.TYPE_BAND_2K, 13, 0));
        assertTrue(settings.setBand(AdvancedSettingsContainer.TYPE_BAND_2K, -12, 0));
        assertFalse(settings.setSurroundDistance(29));
        assertFalse(settings.setSurroundAngle(3));
        // DEFAULT_VALUE passes the check that refused 3, which is the "or the default" in the
        // test's name.
        assertTrue(settings.setSurroundAngle(AdvancedSettingsContainer.DEFAULT_VALUE));
        assertEquals(20, settings.getValue(AdvancedSettingsContainer.TYPE_BASS, 0));
        assertEquals(-12, settings.getValue(AdvancedSettingsContainer.TYPE_BAND_2K, 0));
        // The last argument picks a slot. Slot 1 of the 2K band was never set, so it reads back as
        // DEFAULT_VALUE.
        assertEquals(AdvancedSettingsContainer.DEFAULT_VALUE, settings.getValue(AdvancedSettingsContainer.TYPE_BAND_2K, 1));
        // getRange gives {min, max}. For surround distance that is 30..70, which is why 29 was
        // refused.
        assertArrayEquals(new int[] {30, 70}, AdvancedSettingsContainer.getRange(AdvancedSettingsContainer.TYPE_SURROUND_DISTANCE));
    }

    @Test
    public void legacyPerUserKeysAreReadOnceThenRemovedAndModeSixReadsAsVocal() {
        // The keys prefixed "3_" are the legacy per-user form for user 3, while plain "status"
        // holds 1. commit() writes at once, so the data manager sees all three keys.
        phone.prefs("settings").edit().putInt("3_status", 0).putInt("3_headset", 6).putInt("status", 1).commit();
        AudioWizardDataManager data = AudioWizardDataManager.getInstance(phone.app);

        int[] legacy = data.loadNormalSettings("settings", 3);
        assertEquals(0, legacy[AudioWizardDataManager.INDEX_STATUS]);
        // The stored headset value 6 comes back as Util.MODE_VOCAL, not as 6.
        assertEquals(Util.MODE_VOCAL, legacy[AudioWizardDataManager.INDEX_HEADSET]);
        assertFalse(phone.prefs("settings").contains("3_status"));
        // The legacy key is gone after the first load, so the second load falls through to the
        // plain "status" key and gets 1. While a legacy key is present, it wins over the plain
        // key.
        assertEquals(1, data.loadNormalSettings("settings", 3)[AudioWizardDataManager.INDEX_STATUS]);
    }

    @Test
    public void smartModeChoosesByTheForegroundApp() {
        SmartModeManager smart = new SmartModeManager(phone.app);
        // Each top() call is stamped with a strictly later time than the one before, so the latest
        // call is the foreground app the manager sees.
        phone.top("com.teltario.soundrecorder");
        assertEquals(Util.MODE_VOCAL, smart.getSuitableMode(Util.MODE_MUSIC));
        phone.top("com.google.android.youtube");
        assertEquals(Util.MODE_MOVIE, smart.getSuitableMode(Util.MODE_MUSIC));
        phone.top("com.teltario.music");
        assertEquals(Util.MODE_MUSIC, smart.getSuitableMode(Util.MODE_MOVIE));
        phone.top("com.example.game");
        // A package the manager does not know returns the mode passed in, here MODE_MOVIE.
        assertEquals("unknown apps keep the mode", Util.MODE_MOVIE, smart.getSuitableMode(Util.MODE_MOVIE));
    }

    @Test
    public void smartModeChoosesByPlaybackWithTheNewMechanism() {
        // With audio.wizard.video at "1", a video app in the foreground still gives MODE_MOVIE.
        SystemProperties.set("audio.wizard.video", "1");
        SmartModeManager smart = new SmartModeManager(phone.app);
        phone.top("com.google.android.videos");
        assertEquals(Util.MODE_MOVIE, smart.getSuitableMode(Util.MODE_MUSIC));

        phone.top("com.teltario.soundrecorder");
        // The extra key keeps its trailing space, as the recorder's broadcast carries it. With
        // speechmode 1, MODE_VOCAL wins over the MODE_MUSIC passed in.
        phone.broadcast(new Intent("com.teltario.soundrecorder.to_audiowizard_mode").putExtra("speechmode ", 1));
        assertEquals(Util.MODE_VOCAL, smart.getSuitableMode(Util.MODE_MUSIC));

        SystemProperties.set("audio.wizard.video", "0");
        phone.broadcast(new Intent("com.teltario.soundrecorder.to_audiowizard_mode").putExtra("speechmode ", 0));
        // With the property back at "0" and speechmode 0, the answer is MODE_MUSIC even though the
        // recorder is still on top and MODE_VOCAL was passed in. In the foreground-only test, the
        // recorder gave MODE_VOCAL.
        assertEquals("nothing playing", Util.MODE_MUSIC, smart.getSuitableMode(Util.MODE_VOCAL));
    }
}
