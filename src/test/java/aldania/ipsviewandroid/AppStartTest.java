/*
 * Checks that MainActivity gets through the full Robolectric setup without finishing, and that
 * exactly one log entry carries the GeneratedPluginRegistrant tag.
 */
package aldania.ipsviewandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityOpensWithItsEngineConfigured() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("GeneratedPluginRegistrant").size());
    }
}
