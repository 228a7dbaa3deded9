/*
 * Checks that Analytics.showDialog shows its AlertDialog only on an activity that ActivityTracker
 * holds and that has been stopped, and that the positive button starts a view intent: the store
 * link when one is given, otherwise the web link. It also checks that ToastUtil's text reaches a
 * toast. After each test the cached ConnectionHandler endpoints are cleared.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import analytics.Analytics;
import app.analytics.ActivityTracker;
import app.analytics.AppLog;
import app.reconnect.ConnectionHandler;
import app.support.ToastUtil;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /** The app's start connected on each resume with no endpoints set: let the next connect read them anew. */
    @After
    public void forgetEndpoints() throws Exception {
        Field endpoints = ConnectionHandler.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        endpoints.set(ConnectionHandler.getInstance(), null);
    }

    /**
     * Clicks the positive button of the newest dialog, then idles the main looper so any work the
     * click posted runs before the caller looks at started activities.
     */
    private static AlertDialog clickOpen() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void updateDialogShowsOnTheTrackedActivityOnlyWhileItIsStoppedAndOpensTheLink() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // ActivityTracker is pointed at a plain activity, so the dialog has a known host.
        ActivityTracker.getInstance().init(activity, new AppLog(), null);

        // While the activity is still resumed, no dialog appears.
        Analytics.getInstance().showDialog("update", false, "market://details?id=game", "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.pause().stop();
        Analytics.getInstance().showDialog("update", false, "market://details?id=game", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("update", shadowOf(dialog).getMessage().toString());
        clickOpen();
        // getNextStartedActivity removes the intent it returns, so the later call reads the web
        // link's intent and not the store link's again.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=game", market.getDataString());

        // no store link: the web link opens, with the hidden action ("")
        Analytics.getInstance().showDialog("update", false, "", "https://example.org/game.apk");
        clickOpen();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("", web.getAction());
        assertEquals("https://example.org/game.apk", web.getDataString());
    }

    @Test
    public void toastShowsItsText() {
        // The main looper is idled so that any posted work behind the toast runs before its text
        // is read.
        ToastUtil.showToast("saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
