package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Display;

import com.teltario.maxxaudio.Util;
import com.teltario.maxxaudio.aidl.ICallback;
import com.teltario.maxxaudio.aidl.IMaxxAudioService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the phone and the AudioWizard UI app, for trying the app by hand: it boots the
 * app on Robolectric, binds IMaxxAudioService with a callback that prints what it receives,
 * then runs one command a line from standard input (see README).
 * Started by main(), which runs it under RobolectricTestRunner; "no-ice" boots a phone without IceSound
 * ("no-hpx" is start.sh's: it removes the HPX library before the start).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

    public static void main(String[] args) {
        System.setProperty("phone.ice", String.valueOf(!Arrays.asList(args).contains("no-ice")));
        Result result = JUnitCore.runClasses(PhoneHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // The UI app's callback: prints what it receives; typed as "callback" where a call takes an ICallback
    private final ICallback callback = new ICallback.Stub() {
        @Override
        public void updateAudioWizardView() {
            System.out.println("callback: updateAudioWizardView");
        }

        @Override
        public void closeAudioWizardView() {
            System.out.println("callback: closeAudioWizardView");
        }

        @Override
        public void updateHiResCover(boolean hires) {
            System.out.println("callback: updateHiResCover " + hires);
        }
    };

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        IMaxxAudioService binder = phone.boot(Boolean.parseBoolean(System.getProperty("phone.ice", "true")));
        binder.registerCallback(callback, "phone");
        phone.idle();
        System.out.println("AudioWizard service booted; type a command, or quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("quit")) {
                break;
            }
            try {
                run(phone, binder, words);
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            phone.idle();
        }
        phone.service.onDestroy();
    }

    private void run(Phone phone, IMaxxAudioService binder, String[] words) throws Exception {
        String argument = words.length > 1 ? words[1] : "";
        String rest = String.join(" ", Arrays.copyOfRange(words, Math.min(2, words.length), words.length));
        switch (words[0]) {
            case "headset":
                phone.headset(argument.equals("on"));
                break;
            case "bt":
                phone.bluetooth(argument.equals("on") ? rest : null);
                break;
            case "usb":
                phone.usb(argument.equals("attach") ? rest : null);
                break;
            case "display":
                phone.display(argument.equals("hdmi") ? Display.TYPE_EXTERNAL : argument.equals("wifi") ? Display.TYPE_WIFI : -1);
                break;
            case "pad":
                phone.pad(argument.equals("on"));
                break;
            case "mediaserver":
                phone.mediaServerDied();
                break;
            case "top":
                phone.top(argument);
                break;
            case "user":
                phone.user(Integer.parseInt(argument));
                break;
            case "wait":
                phone.waitFor(Long.parseLong(argument));
                break;
            case "view":
                phone.broadcast(new Intent(Util.ACTION_START_FLOAT_VIEW));
                Intent started = shadowOf(phone.app).getNextStartedActivity();
                System.out.println("started: " + (started == null ? null : started.getComponent()));
                break;
            case "broadcast":
                Intent intent = new Intent(argument);
                for (int i = 2; i < words.length; i++) {
                    String[] extra = words[i].split("=", 2);
                    intent.putExtra(extra[0], Integer.parseInt(extra[1]));
                }
                phone.broadcast(intent);
                break;
            default:
                call(binder, words);
        }
    }

    // Calls the IMaxxAudioService method of that name with the arguments parsed to its types
    private void call(IMaxxAudioService binder, String[] words) throws Exception {
        for (Method method : IMaxxAudioService.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == float.class ? Float.valueOf(word)
                        : types[i] == boolean.class ? Boolean.valueOf(word)
                        : types[i] == ICallback.class ? callback : word;
            }
            Object result = method.invoke(binder, args);
            if (result instanceof int[]) {
                result = Arrays.toString((int[]) result);
            } else if (result instanceof Object[]) {
                result = Arrays.toString((Object[]) result);
            }
            System.out.println(method.getReturnType() == void.class ? "done" : String.valueOf(result));
            return;
        }
        System.out.println("unknown command: " + words[0]);
    }
}
