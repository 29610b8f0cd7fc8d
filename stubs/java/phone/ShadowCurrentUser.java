package phone;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.pm.UserInfo;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's activity manager service as ActivityManagerNative hands it out:
 * getCurrentUser() answers the user that ActivityManager.getCurrentUser() names (which
 * ActivityManager.switchUser changes); its other calls answer default values.
 */
@Implements(ActivityManagerNative.class)
public class ShadowCurrentUser {

    @Implementation
    protected static IActivityManager getDefault() {
        // Other calls answer defaults, unlike the real activity manager.
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class},
                (proxy, method, args) -> method.getName().equals("getCurrentUser")
                        ? new UserInfo(ActivityManager.getCurrentUser(), "user", 0)
                        : ReflectionHelpers.defaultValueForType(method.getReturnType().getName()));
    }
}
