// Stand-in for the ads SDK's banner view. No ad is ever served.
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view whose lifecycle methods do nothing.
 */
public class BannerAdView extends View {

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
