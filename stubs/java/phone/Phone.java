package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.AudioRoutesInfo;
import android.media.AudioSystem;
import android.media.MediaRouter;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;

import com.teltario.maxxaudio.AudioWizardService;
import com.teltario.maxxaudio.aidl.IMaxxAudioService;

import dk.obbenia.icesound.IceSoundService;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone around the app, on Robolectric: it boots the app as the phone does
 * and changes the phone's state (headset, bluetooth, USB, displays, pad, foreground app, user,
 * media server) with the broadcasts and route events that the phone sends.
 */
public class Phone {
    public static final String UI_PACKAGE = "com.teltario.maxxaudio.audiowizard";

    public final Application app = RuntimeEnvironment.getApplication();
    public IceSoundService iceSound;
    public AudioWizardService service;
    public IMaxxAudioService binder;

    private UsbDevice usbDevice;
    private int externalDisplay = -1;
    private long lastTop;
    private final AudioRoutesInfo routes = new AudioRoutesInfo();

    /** Installs the phone's apps, delivers BOOT_COMPLETED and binds the started service. */
    public IMaxxAudioService boot(boolean withIceSound) {
        if (withIceSound) {
            iceSound = IceSoundService.install(app);
        }
        installUiApp();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(AudioWizardService.class, start).create().startCommand(0, 1).get();
        binder = IMaxxAudioService.Stub.asInterface(service.onBind(start));
        idle();
        return binder;
    }

    /** The AudioWizard UI app, with its launcher activity. */
    public void installUiApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = UI_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(UI_PACKAGE, UI_PACKAGE + ".AudioWizardActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, running what falls due. */
    public void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    public void headset(boolean plugged) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
        // Unlike the phone's sticky broadcast with "state", "name" and "microphone", this one is
        // not sticky and carries only "state", so a receiver registered later does not get it.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
        routes.mainType = plugged ? AudioRoutesInfo.MAIN_HEADSET : AudioRoutesInfo.MAIN_SPEAKER;
        updateAudioRoutes();
    }

    /** Connects an A2DP headset of that name, or disconnects it (null). */
    public void bluetooth(String name) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(name != null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (name != null) {
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName(name);
            shadowOf(device).setConnected(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        } else {
            shadowOf(adapter).setBondedDevices(Collections.emptySet());
        }
        // Unlike the phone's, this broadcast carries no BluetoothDevice.EXTRA_DEVICE or
        // EXTRA_PREVIOUS_STATE, so reading the device from it gives null.
        broadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE,
                name != null ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
        Object routerStatic = ReflectionHelpers.getStaticField(MediaRouter.class, "sStatic");
        ReflectionHelpers.setField(routerStatic, "mIsBluetoothA2dpOn", name != null);
        routes.bluetoothName = name;
        updateAudioRoutes();
    }

    // The audio service tells MediaRouter of the new routes, which calls the app's route callback
    private void updateAudioRoutes() {
        Object routerStatic = ReflectionHelpers.getStaticField(MediaRouter.class, "sStatic");
        ReflectionHelpers.callInstanceMethod(routerStatic, "updateAudioRoutes",
                ReflectionHelpers.ClassParameter.from(AudioRoutesInfo.class, new AudioRoutesInfo(routes)));
        idle();
    }

    /** Attaches a USB audio device (an audio interface, class 1) of that product name, or detaches it (null). */
    public void usb(String productName) {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        if (productName != null) {
            UsbConfiguration configuration = new UsbConfiguration(1, "audio", 0, 0);
            configuration.setInterfaces(new UsbInterface[] {new UsbInterface(0, 0, "audio", 1, 1, 0)});
            usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0d8c, 0x0014, 0, 0, 0, "C-Media",
                    productName, "1.0", new UsbConfiguration[] {configuration}, "0", true, false, false, false, false)
                    .build(new IUsbSerialReader.Stub() {
                        @Override
                        public String getSerial(String packageName) {
                            return "0";
                        }
                    });
            shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice, true);
            broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        } else if (usbDevice != null) {
            shadowOf(usbManager).removeUsbDevice(usbDevice);
            broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
            usbDevice = null;
        }
    }

    /** Adds an external display of that type (Display.TYPE_EXTERNAL, TYPE_WIFI), or removes it (-1). */
    public void display(int type) {
        if (externalDisplay >= 0) {
            ShadowDisplayManager.removeDisplay(externalDisplay);
            externalDisplay = -1;
        }
        if (type >= 0) {
            externalDisplay = ShadowDisplayManager.addDisplay("", type);
        }
        idle();
    }

    /** Docks the phone in its pad (a large screen, persist.sys.padfone set), or takes it out. */
    public void pad(boolean docked) {
        SystemProperties.set("persist.sys.padfone", docked ? "1" : "0");
        RuntimeEnvironment.setQualifiers(docked ? "large" : "normal");
        broadcast(new Intent("asus.intent.action.PAD_PLUGGED"));
    }

    /** The audio server dies: AudioSystem's error callback, as the native side calls it. */
    public void mediaServerDied() {
        ReflectionHelpers.callStaticMethod(AudioSystem.class, "errorCallbackFromNative",
                ReflectionHelpers.ClassParameter.from(int.class, AudioSystem.AUDIO_STATUS_SERVER_DIED));
        idle();
    }

    /** Makes that package the foreground app, as UsageStats reports it. */
    public void top(String packageName) {
        UsageStats stats = new UsageStats();
        stats.mPackageName = packageName;
        long time = System.currentTimeMillis();
        while (time <= lastTop) {
            time = System.currentTimeMillis();
        }
        lastTop = time;
        stats.mLastTimeUsed = time;
        stats.mBeginTimeStamp = stats.mLastTimeUsed;
        stats.mEndTimeStamp = stats.mLastTimeUsed;
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
    }

    public void user(int userId) {
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).addUser(userId, "user" + userId, 0);
        ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).switchUser(UserHandle.of(userId));
        broadcast(new Intent(Intent.ACTION_USER_SWITCHED).putExtra(Intent.EXTRA_USER_HANDLE, userId));
    }
}
