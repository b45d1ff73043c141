// Stand-in for the billing service that tracks the paid ("pro") status.
package unnamed;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Reports the app as unpaid. No purchase ever completes.
 */
public class ProStatusManager {

	private static final ProStatusManager INSTANCE = new ProStatusManager();

	/** Returns the one shared instance. */
	public static ProStatusManager get(Context context) {
		return INSTANCE;
	}

	/** Always false: the app is never paid for. */
	public boolean isPro() {
		return false;
	}

	/** Completed purchases; emits nothing, since no purchase completes. */
	public Observable<Boolean> purchaseObservable() {
		return Observable.never();
	}
}
