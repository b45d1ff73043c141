// Stand-in for the ads SDK's interstitial ad. No ad is ever served.
package unnamed;

import android.content.Context;

/**
 * An interstitial ad that never loads, so isAdLoaded is always false and show does nothing.
 */
public class InterstitialHelper {

	public InterstitialHelper(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void setAdListener(AdClosedListener listener) {
	}

	public void show() {
	}
}
