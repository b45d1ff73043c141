// Stand-in for an ad request of the ads SDK. It carries nothing, since no ad is ever served.
package unnamed;

/**
 * An empty ad request, made with {@link Builder}.
 */
public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
