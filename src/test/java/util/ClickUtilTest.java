package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.FreshProcess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickUtilTest {

    /** A tap within half a second of the last accepted one is dropped; a refused tap doesn't extend the wait. */
    @Test
    public void tapsWithinHalfASecondOfTheLastAcceptedAreDropped() throws Exception {
        FreshProcess.reset();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(ClickUtil.canClick());
        assertFalse(ClickUtil.canClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertFalse(ClickUtil.canClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(ClickUtil.canClick());
        assertFalse(ClickUtil.canClick());
    }
}
