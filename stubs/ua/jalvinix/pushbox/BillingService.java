/*
 * Stand-in for Google Play in-app billing, which is not rebuilt here: billing is reported as
 * supported, and every purchase request is answered unpaid through BillingObserverRegistry.
 */
package ua.jalvinix.pushbox;

import android.content.Context;

final class BillingService {

	void setContext(Context context) {
	}

	boolean isBillingSupported() {
		return true;
	}

	/** Asks the market for the item; the answer is always that it was not paid for. */
	void requestPurchase(String sku) {
		BillingObserverRegistry.purchaseStateChanged(sku, false);
	}

	void release() {
	}
}
