/*
 * Holds one activity and its splash view, set by attach. show puts the view over the given content
 * only for that same activity. Attaching again replaces both.
 */
package overlay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the integrator's splash view and puts it over the activity's content when the SDK first comes to the front.
 */
public class OverlayManager {
    private static OverlayManager instance = new OverlayManager();
    private Activity activity;
    private ViewGroup splashView;

    private OverlayManager() {
    }

    public static OverlayManager getInstance() {
        return instance;
    }

    public void attach(Activity activity, ViewGroup splashView) {
        this.activity = activity;
        this.splashView = splashView;
    }

    public void show(Activity activity, ViewGroup content) {
        // Nothing happens until attach has run, or when show is called for a different activity
        // than the attached one.
        if (splashView == null || content == null || activity != this.activity) {
            return;
        }
        // The view is added once with full-size layout; later calls only make it visible and raise
        // it.
        if (splashView.getParent() == null) {
            content.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        splashView.setVisibility(View.VISIBLE);
        splashView.bringToFront();
    }
}
