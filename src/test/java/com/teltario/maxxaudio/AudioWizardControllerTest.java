/*
 * Checks how AudioWizardController sends settings to the sound engines on a simulated TestPhone:
 * which engine receives a setting on each output device, how the default sentinel is handled, and
 * how levels are converted to an engine's units. Every controller built by controller() loads its
 * init parameters, starts in music mode on the speaker, and then lets the phone go idle, so any
 * asynchronous service connection has already finished. servingEngines probes the devices one at a
 * time by writing a marker gain and looking for the engine that recorded it. TestPhone.without
 * runs a test with one engine library removed, to model phones that lack that engine.
 */
package com.teltario.maxxaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldanor.hpx.lite.sdk.HpxManager;

import dk.obbenia.icesound.IceSoundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.ShadowAudioHal;

/** The rules of AudioWizardController: the engine that serves each output device, and the units. */
@RunWith(RobolectricTestRunner.class)
public class AudioWizardControllerTest {
    /**
     * The value a setter takes to mean "use the engine's default" rather than a level;
     * defaultValueKeepsOrRestoresEachEnginesDefault shows that each engine treats it differently.
     */
    private static final int DEFAULT = AdvancedSettingsContainer.DEFAULT_VALUE;

    private final TestPhone phone = new TestPhone();
    /**
     * Stays null unless the IceSound service was installed, and servingEngines skips the ICE check
     * while it is null.
     */
    private IceSoundService iceSound;

    /**
     * The service is installed before the controller is constructed, so the controller can find it
     * during LoadInitParam and InitEffect; the final idle runs the pending work, such as the
     * service connecting, which iceModeIsRefusedUntilTheServiceConnectsThenApplied shows is needed
     * before ICE accepts anything.
     */
    private AudioWizardController controller(boolean withIceSound) {
        if (withIceSound) {
            iceSound = IceSoundService.install(phone.app);
        }
        AudioWizardController controller = new AudioWizardController(phone.app);
        controller.LoadInitParam();
        controller.InitEffect(phone.app, true, Util.MODE_MUSIC, Util.OUTPUT_DEVICE_SPEAKER);
        phone.idle();
        return controller;
    }

    // Which engine takes a band gain on each output device 0..5
    private List<String> servingEngines(AudioWizardController controller) {
        // For device d the marker gain is d + 1, so a value left over from an earlier device or a
        // zero never matches; the checks run in order ICE, HPX, TruMedia, C-Media, and the first
        // match wins.
        List<String> engines = new ArrayList<>();
        for (int device = 0; device <= 5; device++) {
            controller.switchOutputDevice(device);
            // Clears HPX band 3, where the controller's band 0 lands, so that an earlier device's
            // marker cannot be read as this device's.
            HpxManager.getInstance().setGEQGain(3, 0);
            // Drops the audio parameters recorded so far, so the TruMedia check only sees what
            // this probe sent.
            ShadowAudioHal.reset();
            boolean taken = controller.setFreqBandandGain(device + 1, 0);
            // ICE holds the band gain as a linear factor, so it is converted back with 20·log10
            // before comparing; for device 2 a stored 1.413 gives 3.0, which matches marker 3.
            if (iceSound != null && Math.round(20 * Math.log10(iceSound.getFreqBandandGain(0))) == device + 1) {
                engines.add("ICE");
            } else if (HpxManager.getInstance().getGEQGain(3).getInt() == device + 1) {
                engines.add("HPX");
            } else if (!phone.audioParameter("srs_mus_spk_int:aeq_lband7;srs_spk_ext:aeq_lband7").isEmpty()) {
                engines.add("TruMedia");
            } else {
                // When no engine took the gain, the device counts as C-Media only if the
                // controller returned false for the band and still accepts a surround distance.
                engines.add(!taken && controller.setSurroundDistance(40) ? "C-Media" : "none");
            }
        }
        return engines;
    }

    @Test
    public void servingEngineOnEachKindOfPhone() {
        // With every engine present, devices 1 and 2 go to HPX, device 4 goes to C-Media, and the
        // others go to ICE.
        assertEquals(Arrays.asList("ICE", "HPX", "HPX", "ICE", "C-Media", "ICE"), servingEngines(controller(true)));
    }

    @Test
    public void servingEngineOnAnHpxPhoneWithoutIceOrCMedia() {
        // Without ICE or C-Media, HPX takes all six devices, including device 4.
        TestPhone.without(TestPhone.CMEDIA_LIBRARY, () ->
                assertEquals(Arrays.asList("HPX", "HPX", "HPX", "HPX", "HPX", "HPX"), servingEngines(controller(false))));
    }

    @Test
    public void servingEngineOnPhonesWithoutHpx() {
        TestPhone.without(TestPhone.HPX_LIBRARY, () ->
                assertEquals(Arrays.asList("ICE", "ICE", "ICE", "ICE", "C-Media", "ICE"), servingEngines(controller(true))));
    }

    @Test
    public void servingEngineOnATrueMediaPhone() {
        // With neither HPX nor ICE, TruMedia takes the band gain on every device except device 4,
        // which still goes to C-Media.
        TestPhone.without(TestPhone.HPX_LIBRARY, () ->
                assertEquals(Arrays.asList("TruMedia", "TruMedia", "TruMedia", "TruMedia", "C-Media", "TruMedia"),
                        servingEngines(controller(false))));
    }

    @Test
    public void defaultValueKeepsOrRestoresEachEnginesDefault() {
        AudioWizardController controller = controller(true);
        // Sets the service's own bass level first, so the test can tell whether the default
        // sentinel overwrote it.
        iceSound.setSmartBassLevel(5, 1);
        assertTrue(controller.setSmartBassLevel(DEFAULT));
        assertEquals("ICE keeps its level", 5, controller.getSmartBassLevel());

        controller.switchOutputDevice(Util.OUTPUT_DEVICE_HEADSET);
        // HPX band 4 corresponds to the controller's band 1, as band 3 corresponds to band 0, and
        // it is seeded with 3 so that keeping it shows.
        HpxManager.getInstance().setGEQGain(4, 3);
        assertTrue(controller.setFreqBandandGain(DEFAULT, 1));
        assertEquals("HPX keeps its gain", 3, controller.getFreqBandandGain(1));

        controller.switchOutputDevice(Util.OUTPUT_DEVICE_USB_SPEAKER);
        // Waits the same 300 ms that the C-Media tests allow after the engine is created, before
        // changing the mode.
        TestPhone.sleep(300);
        controller.setEffectMode(Util.MODE_GAMING);
        assertTrue(controller.setSurroundDistance(DEFAULT));
        assertEquals("C-Media takes its preset's distance", 40, controller.getSurroundDistance());
    }

    @Test
    public void trueMediaScalesLevelsToItsUnitRangeAndTakesPresetDefaults() {
        TestPhone.without(TestPhone.HPX_LIBRARY, () -> {
            AudioWizardController controller = controller(false);
            // For TruMedia the sentinel loads the music preset's bass, 12, instead of keeping the
            // current level.
            assertTrue(controller.setSmartBassLevel(DEFAULT));
            assertEquals("the music preset's bass", 12, controller.getSmartBassLevel());
            controller.setSmartTrebleLevel(10);
            controller.setFreqBandandGain(-6, 3);

            // Treble level 10 goes out as 0.5 on the engine's definition slide, yet it reads back
            // as 10 at the next assertion.
            assertEquals("srs_mus_int:wowhd_definition_slide=0.5;", phone.audioParameter("srs_mus_int:wowhd_definition_slide"));
            // The controller's band 3 is sent within the aeq_lband10 parameter, which carries the
            // gain as -6.0.
            assertTrue(phone.audioParameter("srs_mus_spk_int:aeq_lband10").contains(",-6.0,"));
            assertEquals(10, controller.getSmartTrebleLevel());
            assertEquals(-6, controller.getFreqBandandGain(3));
        });
    }

    @Test
    public void iceModeIsRefusedUntilTheServiceConnectsThenApplied() {
        iceSound = IceSoundService.install(phone.app);
        AudioWizardController controller = new AudioWizardController(phone.app);
        controller.LoadInitParam();

        // Before the phone has run its pending work the service is not connected, so both the init
        // and the mode change are refused.
        assertFalse(controller.InitEffect(phone.app, true, Util.MODE_MUSIC, Util.OUTPUT_DEVICE_SPEAKER));
        assertFalse(controller.setEffectMode(Util.MODE_MOVIE));
        phone.idle();
        // The refused movie mode is still applied once the connection completes.
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, iceSound.getMode());
        // Once the service is connected, a mode change is accepted and applied immediately.
        assertTrue(controller.setEffectMode(Util.MODE_VOCAL));
        assertEquals(Util.OBBENIA_MEDIA_MODE_VOCAL, iceSound.getMode());
    }
}
