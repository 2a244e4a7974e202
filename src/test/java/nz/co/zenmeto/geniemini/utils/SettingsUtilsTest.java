/*
 * Checks the ends of the SettingsUtils ranges: frame rate and shutter signal stop at their limits,
 * while the camera brand wraps.
 */
package nz.co.zenmeto.geniemini.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;

public class SettingsUtilsTest extends AppTest {

    @Test
    public void settingsStopOrWrapAtTheEndsOfTheirRanges() {
        SettingsUtils settings = SettingsUtils.sharedInstance();

        // From 50 one step reaches 60 and the next stays there; from 2 one step down reaches 1 and
        // stays there.
        settings.saveFrameRate(50);
        assertEquals(60, settings.incrementFrameRate());
        assertEquals(60, settings.incrementFrameRate());
        settings.saveFrameRate(2);
        assertEquals(1, settings.decrementFrameRate());
        assertEquals(1, settings.decrementFrameRate());

        // A step down gives 6 and a step up then gives 0, so the brand wraps between the ends of
        // its range.
        assertEquals(6, settings.incrementCameraBrand((byte) -1));
        assertEquals(0, settings.incrementCameraBrand((byte) 1));

        // 99950 + 100 is capped at 100000, and 150 − 100 = 50 is raised to the 100 floor, which is
        // also the value saved.
        settings.saveShutterSignal(99950);
        assertEquals(100000, settings.incrementShutterSignal(100));
        settings.saveShutterSignal(150);
        assertEquals(100, settings.incrementShutterSignal(-100));
        assertEquals(100, settings.getShutterSignal());
    }
}
