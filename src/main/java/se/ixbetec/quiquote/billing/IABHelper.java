package se.ixbetec.quiquote.billing;

/**
 * Holds the licence key that BillingProcessor checks purchase signatures with. The app's real key
 * is not part of this source, so the key here is a placeholder that verifies no purchase; it must
 * not be empty, since an empty key makes BillingProcessor skip the signature check.
 */
public class IABHelper {

	private static final String LICENSE_KEY = "NO_LICENSE_KEY_IN_THIS_SOURCE";

	public String getKey() {
		return LICENSE_KEY;
	}
}
