/*
 * Drives AudioWizardService through its IMaxxAudioService binder, which phone.boot returns, and
 * checks the rules behind its jobs. These cover the priority of output devices, refusing bad
 * modes, switching the effect off and on, callback delivery when one client is dead, unsupported
 * outputs, polling in smart mode, releasing the ringtone preset, and retrying initialisation. Each
 * test simulates phone events (headset, USB, Bluetooth, broadcasts, foreground app, time passing)
 * and then reads the state back from the binder, the IceSound service fake, HPX or the recorded
 * callbacks.
 */
package com.teltario.maxxaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.soldanor.hpx.lite.sdk.HpxManager;
import com.teltario.maxxaudio.aidl.ICallback;
import com.teltario.maxxaudio.aidl.IMaxxAudioService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules AudioWizardService's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AudioWizardServiceTest {
    private final TestPhone phone = new TestPhone();

    @Test
    public void outputDeviceDetectionOrder() throws Exception {
        phone.boot(true);
        phone.usb("USB Sound Device");
        phone.headset(true);
        assertEquals("wired before USB", Util.OUTPUT_DEVICE_HEADSET, phone.iceSound.getPath());
        phone.bluetooth("DA01");
        // DA01 gets its own path, separate from generic Bluetooth, on a phone that has both HPX
        // and ICE.
        assertEquals("A2DP before wired, DA01 on an HPX and ICE phone", Util.OUTPUT_DEVICE_BLUETOOTH_DA01, phone.iceSound.getPath());
        phone.bluetooth("WH-1000");
        assertEquals(Util.OUTPUT_DEVICE_BLUETOOTH, phone.iceSound.getPath());
        phone.bluetooth(null);
        phone.headset(false);
        assertEquals(Util.OUTPUT_DEVICE_USB_SPEAKER, phone.iceSound.getPath());
        phone.usb(null);
        assertEquals(Util.OUTPUT_DEVICE_SPEAKER, phone.iceSound.getPath());
    }

    @Test
    public void aWrongModeIsRefusedAndTheDevicesModeKept() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        binder.setEffectMediaType(Util.MODE_MOVIE);
        // Mode 8 is not a valid mode, so the call returns false and both the stored mode and the
        // engine's mode remain movie.
        assertFalse(binder.setEffectMediaType(8));
        assertEquals(Util.MODE_MOVIE, binder.getEffectMediaType());
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, phone.iceSound.getMode());
    }

    @Test
    public void modeOffSwitchesTheEngineOffAndModeOnBackToTheDevicesMode() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        assertTrue(binder.setEffectMediaType(Util.MODE_OFF));
        assertEquals(Util.OBBENIA_MEDIA_TYPE_OFF, phone.iceSound.getMode());
        // MODE_ON is not a mode of its own: it restores the current device's mode, which is music
        // on the speaker after boot, and it leaves the effect enabled.
        assertTrue(binder.setEffectMediaType(Util.MODE_ON));
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MUSIC, phone.iceSound.getMode());
        assertTrue(binder.isEffectEnabled());
    }

    @Test
    public void aDeadClientDoesNotStopTheCallbacksOfTheOthers() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        // A client whose every callback throws DeadObjectException is registered first, so its
        // failures come before the live client's calls.
        binder.registerCallback(new ICallback.Stub() {
            @Override
            public void updateAudioWizardView() throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public void closeAudioWizardView() throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public void updateHiResCover(boolean hires) throws RemoteException {
                throw new DeadObjectException();
            }
        }, "dead");
        binder.registerCallback(phone.callback, "ui");
        // Clears any calls made during registration, so only the calls from the loop are counted.
        phone.callbacks.clear();

        // Runs twice to show that the live client still gets all three calls after the dead client
        // has already failed once.
        for (int i = 0; i < 2; i++) {
            binder.setEffectMediaType(Util.MODE_MOVIE);
            phone.mediaServerDied();
            phone.broadcast(new Intent("asus.intent.action.RINGTONE_PRESET").putExtra("state", 2));
        }
        // Each round must produce exactly update, close and hires true, in that order, with none
        // lost because of the dead client.
        assertEquals(Arrays.asList("update", "close", "hires true", "update", "close", "hires true"), phone.callbacks);
    }

    @Test
    public void unsupportedOutputsDisableTheEffectAndCloseTheView() {
        TestPhone.without(TestPhone.HPX_LIBRARY, () -> {
            // The block cannot throw checked exceptions, so a binder exception is rethrown as an
            // AssertionError and fails the test.
            try {
                IMaxxAudioService binder = phone.boot(true);
                binder.registerCallback(phone.callback, "ui");
                // Without HPX, a generic headset is unsupported: it is not reported as a connected
                // A2DP device, ICE is switched off, and the view is closed.
                phone.bluetooth("WH-1000");
                assertTrue(binder.isUnsupportedBTHeadsetOn());
                assertFalse(binder.isA2dpBTDeviceConnected());
                assertEquals(Util.OBBENIA_MEDIA_TYPE_OFF, phone.iceSound.getMode());
                assertEquals("close", phone.callbacks.get(phone.callbacks.size() - 1));

                // DA01 is supported on the same phone, so the effect comes back in music mode.
                phone.bluetooth("DA01");
                assertFalse(binder.isUnsupportedBTHeadsetOn());
                assertTrue(binder.isA2dpBTDeviceConnected());
                assertEquals(Util.OBBENIA_MEDIA_TYPE_MUSIC, phone.iceSound.getMode());

                phone.bluetooth(null);
                // A USB device other than the supported sound device also closes the view.
                phone.usb("Other Dongle");
                assertEquals("close", phone.callbacks.get(phone.callbacks.size() - 1));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void smartModePollsWhileTheScreenIsOnAndTheEffectEnabled() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        // Lets the startup work settle for 3 s before smart mode is chosen.
        phone.waitFor(3000);
        binder.setEffectMediaType(Util.MODE_SMART);
        phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        phone.top("com.google.android.youtube");
        // While the screen is off, the foreground app is not polled, so two seconds later the mode
        // is still music.
        phone.waitFor(2000);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MUSIC, phone.iceSound.getMode());

        phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // When the screen comes back on, polling resumes and picks up the video app within a
        // second.
        phone.waitFor(1000);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_MOVIE, phone.iceSound.getMode());

        // Once the effect is disabled, a new foreground app leaves ICE off rather than choosing a
        // mode for it.
        binder.setEffectEnabled(false);
        phone.top("com.teltario.soundrecorder");
        phone.waitFor(2000);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_OFF, phone.iceSound.getMode());
    }

    @Test
    public void ringtoneReleaseKeepsTheEffectOffWhenTheUserTurnedItOff() throws Exception {
        IMaxxAudioService binder = phone.boot(true);
        binder.setEffectEnabled(false);
        // The ringtone preset is applied even though the user disabled the effect.
        phone.broadcast(new Intent("asus.intent.action.RINGTONE_PRESET").putExtra("state", 1));
        assertEquals(Util.OBBENIA_MEDIA_TYPE_RINGTONE, phone.iceSound.getMode());

        phone.broadcast(new Intent("asus.intent.action.RINGTONE_PRESET").putExtra("state", 0));
        // After the release the preset is held for 500 ms, and only then does the user's off state
        // return.
        assertEquals("held for 500 ms", Util.OBBENIA_MEDIA_TYPE_RINGTONE, phone.iceSound.getMode());
        phone.waitFor(500);
        assertEquals(Util.OBBENIA_MEDIA_TYPE_OFF, phone.iceSound.getMode());
    }

    @Test
    public void reinitRetriesEveryThreeSecondsAtMostFiveTimes() {
        // The IceSound app is there but its service never binds: the effect cannot be set
        PackageInfo iceSound = new PackageInfo();
        iceSound.packageName = "dk.obbenia.icesound";
        shadowOf(phone.app.getPackageManager()).installPackage(iceSound);
        phone.boot(false);

        HpxManager hpx = HpxManager.getInstance();
        // Five attempts, each 3 s apart, switch HPX back on.
        for (int attempt = 1; attempt <= 5; attempt++) {
            hpx.setHeadphoneXEnabled(false);
            phone.waitFor(3000);
            assertTrue("attempt " + attempt, hpx.getHeadphoneXEnabled().getBoolean());
        }
        hpx.setHeadphoneXEnabled(false);
        // After the fifth attempt no retry follows, even across 6 s.
        phone.waitFor(6000);
        assertFalse(hpx.getHeadphoneXEnabled().getBoolean());
    }
}
