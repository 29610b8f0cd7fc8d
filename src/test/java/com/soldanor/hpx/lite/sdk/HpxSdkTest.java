/*
 * Robolectric tests for the HPX lite SDK. They rewrite device files such as the tuning JSON and
 * the DTS equalizer info, then put content back in finally blocks so that later tests see a usable
 * file. The tests use the HpxManager singleton, so settings one test makes remain visible to the
 * others.
 */
package com.soldanor.hpx.lite.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import com.soldanor.hpx.lite.sdk.result.HpxResult.ResultCode;
import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo.Route;
import com.soldanor.hpxapi.HPXapi;
import com.soldanor.hpxapi.SoundChannelObserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the HPX lite SDK: the tuning file, versions, and the service's units and codes. */
@RunWith(RobolectricTestRunner.class)
public class HpxSdkTest {

    /**
     * Of three generic speaker tunings, only uid 1 survives, because uid 2 has an empty name and
     * uid 3 has none. The unknown speaker (uid 9) is still found by uid, and an empty file must
     * fail to parse.
     */
    @Test
    public void tuningManagerDropsUnnamedTuningsAndFindsTheUnknownSpeaker() throws Exception {
        Path file = Paths.get(TuningManager.TUNINGS_DIR + TuningManager.TUNINGS_FILE);
        // Saved so the shipped file can be restored afterwards for other tests.
        byte[] shipped = Files.readAllBytes(file);
        Files.write(file, ("{\"genericSpeakerTunings\": [{\"uid\": 1, \"name\": \"Music\"}, {\"uid\": 2, \"name\": \"\"}, {\"uid\": 3}],"
                + " \"unknownSpeaker\": {\"uid\": 9, \"name\": \"Unknown\"}}").getBytes());
        try {
            TuningManager tunings = new TuningManager();
            List<Integer> speakers = tunings.queryGenericTunings(Route.INTERNAL_SPEAKERS).stream()
                    .map(TuningInfo::getUid).collect(Collectors.toList());
            assertEquals(List.of(1), speakers);
            assertEquals("Unknown", tunings.getTuningInfo(Route.INTERNAL_SPEAKERS, 9).getName());
            assertNull(tunings.getTuningInfo(Route.INTERNAL_SPEAKERS, 2));
            assertEquals(0, tunings.queryFeaturedTunings(Route.LINE_OUT).size());

            Files.write(file, new byte[0]);
            // A fresh TuningManager is built inside the lambda, so the parse failure is caught
            // whether it surfaces in the constructor or in the query.
            assertThrows(GsonParseException.class, () -> new TuningManager().queryGenericTunings(Route.LINE_OUT));
        } finally {
            Files.write(file, shipped);
        }
    }

    /**
     * The string is semicolon-separated key=value pairs: the entry without '=' is skipped, the
     * lowercase service key is still read, and an absent description gives null. The expected
     * exception comes from the final line.
     */
    @Test(expected = IllegalArgumentException.class)
    public void versionsAreParsedAndAnEmptyStringRefused() {
        HpxVersions versions = new HpxVersions("HpxClient=2.1;hpxservice=3.4;Bad;EagleVersion=5");
        assertEquals("2.1", versions.getClientVersion());
        assertEquals("3.4", versions.getServiceVersion());
        assertEquals("5", versions.getEagleVersion());
        assertNull(versions.getEagleDescription());
        // Must stay last, because the expected exception ends the test and any line after it would
        // never run.
        new HpxVersions("");
    }

    /**
     * Checks that a 6 dB gain is stored in the service's units and reads back as 6, and that
     * setAllGEQGains leaves the caller's array as it was. It also checks that an out-of-range
     * band, an unknown stereo mode and an unlisted tuning uid map to their result codes, with -1
     * as the int for the bad band.
     */
    @Test
    public void managerConvertsDecibelsToTheServicesLinearGainAndMapsErrorCodes() {
        HpxManager manager = HpxManager.getInstance();
        manager.setGEQGain(5, 6);
        // A new HpxComm reads the raw stored value, bypassing the manager's conversion back to
        // decibels.
        assertEquals(8172, new HpxComm().getGEQGain(5)[1]);
        assertEquals(6, manager.getGEQGain(5).getInt());
        int[] gains = {-6, 0};
        manager.setAllGEQGains(gains);
        assertEquals(List.of(-6, 0), manager.getAllGEQGains().getIntegerList().subList(0, 2));
        assertArrayEquals("the caller's decibels stay", new int[] {-6, 0}, gains);

        assertEquals(ResultCode.INVALID_ARGUMENT, manager.getGEQGain(10).getResultCode());
        assertEquals(-1, manager.getGEQGain(10).getInt());
        assertEquals(ResultCode.INVALID_ARGUMENT, manager.setStereoMode(StereoMode.UNKNOWN).getResultCode());
        // The unlisted uid is written directly through HpxComm, since the manager would check it
        // first.
        new HpxComm().setTuning(0, 77);
        assertEquals(ResultCode.TUNING_NOT_FOUND, manager.getTuning(Route.INTERNAL_SPEAKERS).getResultCode());
    }

    /**
     * An empty equalizer file must still let HPXapi start and read as enabled, and an empty
     * channel file must be handled without throwing.
     */
    @Test
    public void emptyStatusFilesReadAsTheirDefaults() throws Exception {
        Path equalizer = Paths.get("/data/misc/dts/androideffect.info");
        Path channels = Files.createTempFile("playbackstatus", ".info");
        Files.write(equalizer, new byte[0]);
        try {
            // The HPXapi constructor reads the equalizer file; the listener is null because no
            // channel events are checked here.
            new HPXapi(RuntimeEnvironment.getApplication(), null);
            assertTrue("Android's equalizer reads as off", HpxManager.getInstance().getGEQEnabled().getBoolean());
            new SoundChannelObserver(channels.toString()).onEvent(FileObserver.MODIFY, null);
        } finally {
            // A fixed "0" line is written back rather than the file's earlier bytes.
            Files.write(equalizer, "0\n".getBytes());
            Files.delete(channels);
        }
    }
}
