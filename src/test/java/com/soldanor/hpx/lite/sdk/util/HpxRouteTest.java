/*
 * Robolectric tests for the HPX route helpers: splitting a mask into its set bits, mapping the
 * device entry of the route file to a Route, and delivering route changes to listeners. The route
 * file test writes the real path and restores its saved bytes afterwards. All route reads go
 * through the HpxRouteObserver singleton.
 */
package com.soldanor.hpx.lite.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo.Route;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules of the HPX route: the route file and the service's route masks. */
@RunWith(RobolectricTestRunner.class)
public class HpxRouteTest {

    @Test
    public void bitmaskGivesEachSetBit() {
        // 0x380 splits into 128, 256 and 512 in ascending order, and the sign bit alone is
        // returned as the negative Integer.MIN_VALUE.
        assertEquals(List.of(128, 256, 512), BitmaskUtil.getBitmaskNumbers(0x380));
        assertEquals(List.of(Integer.MIN_VALUE), BitmaskUtil.getBitmaskNumbers(Integer.MIN_VALUE));
    }

    @Test
    public void routeFileNamesTheActiveRoute() throws IOException {
        Path file = Paths.get("/data/misc/dts/route");
        byte[] shipped = Files.readAllBytes(file);
        try {
            // Only the device key decides the route: key order and a space after '=' do not
            // matter, while a non-number or the unmapped value 16 gives UNKNOWN.
            assertEquals(Route.INTERNAL_SPEAKERS, route(file, "device=2;all_devices=2"));
            assertEquals(Route.LINE_OUT, route(file, "all_devices=12;device= 8"));
            assertEquals(Route.BLUETOOTH, route(file, "device=256"));
            assertEquals(Route.UNKNOWN, route(file, "device=usb;all_devices=2"));
            assertEquals(Route.UNKNOWN, route(file, "device=16"));
        } finally {
            Files.write(file, shipped);
        }
    }

    /**
     * Two listeners each remove themselves inside the callback, yet both must still be called
     * once, so dispatch has to tolerate removal during iteration.
     */
    @Test
    public void listenersMayRemoveThemselvesWhenTheRouteChanges() {
        HpxRouteObserver observer = HpxRouteObserver.getInstance();
        List<Route> heard = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            observer.addOnRouteChangedListener(new HpxRouteObserver.OnRouteChangedListener() {
                @Override
                public void onRouteChanged(HpxRouteInfo hpxRouteInfo) {
                    heard.add(hpxRouteInfo.getActiveRoute());
                    observer.removeOnRouteChangedListener(this);
                }
            });
        }
        // The private change handler is invoked by reflection, and the main looper is then idled
        // so any callbacks posted to it run before the check.
        ReflectionHelpers.callInstanceMethod(observer, "onRouteChanged");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Route.INTERNAL_SPEAKERS, Route.INTERNAL_SPEAKERS), heard);
    }

    /**
     * The test relies on getHpxRouteInfo reading the file again on each call, since every case
     * writes new content first.
     */
    private static Route route(Path file, String line) throws IOException {
        Files.write(file, line.getBytes());
        return HpxRouteObserver.getInstance().getHpxRouteInfo().getActiveRoute();
    }
}
