/*
 * Wraps a MaxInterstitialAd for one ad unit and activity, and passes its callbacks on to optional
 * caller-set listeners. On display, hide, click and paid revenue it also hands the ad to
 * AdRevenueReporter.trackAdRevenue, after the caller's listener. Callers load, check isReady, and
 * then show with or without a placement.
 */
package ad.revenue;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import codec.StringDecoder;

public class InterstitialAd {
	
	/**
	 * Created in the constructor, and every public method uses it without a null check.
	 */
	private MaxInterstitialAd interstitialAd;
	private MaxAdListener adListener;
	private MaxAdRevenueListener revenueListener;

	public void show() {
		// Readiness is not checked here, so callers use isReady before showing.
		interstitialAd.showAd();
	}

	public boolean isReady() {
		return interstitialAd.isReady();
	}

	public void load() {
		interstitialAd.loadAd();
	}

	public void showWithPlacement(String placement) {
		// The placement string is passed to the SDK unchanged.
		interstitialAd.showAd(placement);
	}
	
	public InterstitialAd(String adUnitID, Activity activity) {
		interstitialAd = new MaxInterstitialAd(adUnitID, activity);
		// Installed once, and the delegate field is read on each event, so a later setAdListener
		// applies from the next callback.
		interstitialAd.setListener(new MaxAdListener() {
			@Override
			public void onAdLoaded(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdLoaded(ad);
				}
			}

			@Override
			public void onAdDisplayed(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdDisplayed(ad);
				}
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}

			@Override
			public void onAdHidden(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdHidden(ad);
				}
				// Unlike the banner wrapper, hiding an interstitial is also passed to
				// trackAdRevenue.
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}

			@Override
			public void onAdClicked(final MaxAd ad) {
				if (adListener != null) {
					adListener.onAdClicked(ad);
				}
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}

			@Override
			public void onAdLoadFailed(String adUnitId, MaxError error) {
				// Load and display failures are only forwarded and never tracked.
				if (adListener != null) {
					adListener.onAdLoadFailed(adUnitId, error);
				}
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
				if (adListener != null) {
					adListener.onAdDisplayFailed(ad, error);
				}
			}
		});
		interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(final MaxAd ad) {
				if (revenueListener != null) {
					revenueListener.onAdRevenuePaid(ad);
				}
				// Runs after the caller's revenue listener, so an exception thrown there skips
				// this call.
				AdRevenueReporter.trackAdRevenue(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ad);
			}
		});
	}
	
	/** Sets the listener that receives this interstitial's ad events. */
	public void setAdListener(MaxAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Sets the listener that is notified when the ad pays revenue.
	 */
	public void setRevenueListener(MaxAdRevenueListener revenueListener) {
		this.revenueListener = revenueListener;
	}
	
}
