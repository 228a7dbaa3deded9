/*
 * Wraps a MaxAdView banner so that a caller can set its own listeners. Each SDK view callback is
 * passed on to an optional caller-set listener, and on display, click and paid revenue the ad is
 * also handed to AdRevenueReporter.trackAdRevenue. The constructor installs both SDK listeners
 * once, and these read the delegate fields on every event. On each load, auto-refresh is stopped
 * if the view has no parent, and restarted if it is attached but was stopped. Callers place the
 * view with attachTo, call load, and call destroy when done.
 */
package ad.revenue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import codec.StringDecoder;

public class BannerAd {

	private MaxAdView adView = null;
	/**
	 * Records the last start or stop issued through resumeAutoRefresh or pauseAutoRefresh. It
	 * starts true, so the first load on an attached view issues no restart.
	 */
	private boolean autoRefreshEnabled = true;
	/**
	 * Optional delegate that is null-checked in every callback, so events that arrive before
	 * setAdListener are not passed on.
	 */
	private MaxAdViewAdListener adListener;
	private MaxAdRevenueListener revenueListener;

	public void destroy() {
		// Stop refreshing this ad
		pauseAutoRefresh();

		try {
			// The view is detached before it is destroyed so it does not stay in the layout. The
			// cast assumes the parent is a ViewGroup, and any exception from this or from destroy
			// is swallowed.
			if (adView != null && adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception ignored) {}
	}

	public void resumeAutoRefresh () {
		if (adView != null) {
			adView.startAutoRefresh();
			// The flag changes only when a view exists, so it is left untouched otherwise.
			autoRefreshEnabled = true;
		}
	}

	public void pauseAutoRefresh () {
		if (adView != null) {
			adView.stopAutoRefresh();
			autoRefreshEnabled = false;
		}
	}

	/**
	 * Sets the listener that receives this banner's ad events.
	 */
	public void setAdListener(MaxAdViewAdListener adListener) {
		this.adListener = adListener;
	}

	public ViewParent getParent() {
		// There is no null check on adView, and the call returns null until attachTo has added the
		// view to a layout.
		return adView.getParent();
	}

	public View getView() {
		return adView;
	}

	public void load() {
		if (adView != null) {
			adView.loadAd();
		}
	}

	public void setRevenueListener(MaxAdRevenueListener revenueListener) {
		this.revenueListener = revenueListener;
	}

	/**
	 * Returns true only when the view has a parent, and any exception is treated as detached.
	 */
	private boolean isAttached() {
		try {
			if (adView != null && adView.getParent() != null) {
				return true;
			}
		} catch (Exception ignored) {}
		return false;
	}

	public BannerAd(String adUnitID, Activity activity) {
		adView = new MaxAdView(adUnitID, activity);
		// Both listeners are installed only here, so a later setAdListener or setRevenueListener
		// takes effect from the next callback.
		adView.setListener(new MaxAdViewAdListener() {
			@Override
			public void onAdLoaded(final MaxAd ad) {
				// Only refresh while the banner is attached to a parent view
				if (!isAttached()) {
					// For example, a banner that loads before attachTo is stopped here and the
					// flag set false. A load after attaching then sees an attached view with the
					// flag false and restarts refreshing.
					pauseAutoRefresh();
				} else if (!autoRefreshEnabled){
					resumeAutoRefresh();
				}
				if (adListener != null) {
					adListener.onAdLoaded(ad);
				}
			}

			@Override
			public void onAdDisplayed(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdDisplayed(ad);
				}
				// After the caller's listener runs, the ad and two strings from
				// StringDecoder.decode go to AdRevenueReporter.trackAdRevenue.
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}

			@Override
			public void onAdHidden(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdHidden(ad);
				}
			}

			@Override
			public void onAdClicked(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdClicked(ad);
				}
				// Clicks are passed to trackAdRevenue the same way as displays.
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}

			@Override
			public void onAdLoadFailed(final String adUnitID, final MaxError error) {
				if (adListener != null) {
					adListener.onAdLoadFailed(adUnitID, error);
				}
			}

			@Override
			public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
				if (adListener != null) {
					adListener.onAdDisplayFailed(ad, error);
				}
			}

			@Override
			public void onAdExpanded(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdExpanded(ad);
				}
			}

			@Override
			public void onAdCollapsed(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdCollapsed(ad);
				}
			}
		});
		adView.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(final MaxAd ad) {
				if (revenueListener != null) {
					revenueListener.onAdRevenuePaid(ad);
				}
				// Runs after the caller's revenue listener, so a throw there skips this call.
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}
		});
	}

	public void attachTo(FrameLayout layout, final int width, final int height) {
		// The width and height go straight into FrameLayout.LayoutParams, so they accept pixel
		// sizes or the MATCH_PARENT and WRAP_CONTENT constants. Android throws if the view already
		// has a parent.
		layout.addView(adView, new FrameLayout.LayoutParams(width, height));
	}

	public void noop() {
	}
}
