// Stand-in for the Google Mobile Ads SDK (AdRequest); not the real library. Carries no data.
package com.google.android.gms.ads;

public class AdRequest {
	AdRequest() {
	}

	public static class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
