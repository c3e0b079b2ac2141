/*
 * Keeps one static observer so that market answers, which carry no activity reference, reach the
 * level on screen; each register call replaces the earlier observer.
 */
package ua.jalvinix.pushbox;

/**
 * Hands the market's answers to purchase requests to the observer of the level in play.
 */
final class BillingObserverRegistry {
	private static BillingObserver observer;

	private BillingObserverRegistry() {
	}

	static void register(BillingObserver billingObserver) {
		observer = billingObserver;
	}

	/** An answer from the market: whether the item with this sku was paid for. */
	static void purchaseStateChanged(String sku, boolean paid) {
		observer.onPurchaseStateChange(sku, paid);
	}
}
