/*
 * Shows short toasts centred at the top of the screen, offset downward, with the message's
 * background cleared and its text recoloured. showToast runs the display directly on the main
 * thread, and from any other thread it posts the display to the main looper, so callers may use it
 * from any thread. A null message is ignored.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kolalateam.jetplay.MYApplication;

public class ToastUtil {

    /**
     * Vertical offset in pixels from the top gravity.
     */
    public static final int TOAST_Y_OFFSET = 100;

    public static void showToast(final CharSequence message) {
        if (message == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(message);
        } else {
            // A new Handler is created on each call from a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(message);
                }
            });
        }
    }

    private static void showToastNow(CharSequence message) {
        if (message == null) {
            return;
        }
        Toast toast = Toast.makeText(MYApplication.getAppContext(), message, Toast.LENGTH_SHORT);
        if (toast == null) {
            return;
        }
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, TOAST_Y_OFFSET);
        styleToast(toast);
        toast.show();
    }

    public static void showToastRes(int resId) {
        // The resource is resolved on the calling thread, so an unknown id throws there before
        // anything is posted.
        showToast(MYApplication.getAppContext().getString(resId));
    }

    private static void styleToast(Toast toast) {
        if (toast == null) {
            return;
        }
        // getView can return null, and the toast then shows with its default styling.
        View view = toast.getView();
        if (view == null) {
            return;
        }
        TextView messageView = (TextView) view.findViewById(android.R.id.message);
        if (messageView == null) {
            return;
        }
        messageView.setBackgroundResource(0);
        // The value is an opaque ARGB colour, with alpha 0xff.
        messageView.setTextColor(0xff5d65cf);
    }
}
