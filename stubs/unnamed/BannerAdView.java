// Stand-in for the ads SDK's banner view. No ad is ever served.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty banner container: it takes no room, and its lifecycle methods do nothing.
 */
public class BannerAdView extends FrameLayout {

	public BannerAdView(Context context) {
		super(context);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
