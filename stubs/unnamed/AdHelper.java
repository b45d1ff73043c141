// Stand-in for the ads SDK's banner helper.
package unnamed;

import android.widget.LinearLayout;

/**
 * Places banners into their layouts.
 */
public class AdHelper {

	/** Adds the banner to the container. */
	public static void showBanner(BannerAdView banner, LinearLayout container) {
		container.addView(banner);
	}
}
