// Stand-in for the ads SDK's ad listener.
package unnamed;

/**
 * Told when an interstitial ad is closed. Subclasses override onAdClosed.
 */
public class AdClosedListener {

	public void onAdClosed() {
	}
}
