package se.ixbetec.quiquote.billing;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request that every banner ad loads.
 */
public class AdRequestHelper {

	public static AdRequest getAdRequestBuilder() {
		return new AdRequest.Builder().build();
	}
}
