/*
 * Checks leaveReview through the bridge that MainActivity wires up. The helper starts a screen,
 * calls the shared bridge and runs the main looper. With the review service installed, the next
 * started activity must be the review dialog wrapper, carrying a confirmation PendingIntent and a
 * result receiver. Without the service nothing starts, and the failure appears in the PlayCore and
 * MainActivity logs.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;

import com.brarenor.elementary.MainActivity;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import playstore.PlayStoreReview;

/** The page's leaveReview through the bridge MainActivity wires, with and without the Play Store. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void leaveReview() {
        // Only activities that the manifest declares start, as on a device
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // ModuleHolder.instance is the bridge the new screen just wired, so the review runs
        // against that screen.
        ModuleHolder.instance.leaveReview();
        // The review request answers through callbacks posted to the main looper; idle runs them
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void leaveReviewStartsTheReviewDialogWithTheStoreAnswer() {
        PlayStoreReview.install(app);
        leaveReview();

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(dialog.getParcelableExtra("confirmation_intent", PendingIntent.class) != null);
        assertTrue(dialog.getParcelableExtra("result_receiver", ResultReceiver.class) != null);
    }

    @Test
    public void withoutPlayStoreLeaveReviewFailsAndStartsNothing() {
        leaveReview();

        assertNull(shadowOf(app).getNextStartedActivity());
        // The StoreUnavailableError task: logged when made, and the flow listener sees it failed.
        assertTrue(logged("PlayCore", "Play Store app is either not installed"));
        // "MainActivity" is the activity's log tag, under which the flow listener logs the task's
        // outcome.
        assertTrue(logged("MainActivity", "Task successful: false"));
    }
}
