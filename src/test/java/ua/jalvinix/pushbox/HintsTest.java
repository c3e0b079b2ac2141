/*
 * Checks the hint store from the level screen. Spending a hint shows the first solution move and
 * survives a reopen, and clearing it resets the limit. Only paid market answers raise the total.
 */
package ua.jalvinix.pushbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HintsTest extends GameTestBase {

	static Dialog openStore(LevelActivity activity) {
		activity.findViewById(R.id.hint).performClick();
		// Relies on the hint button's dialog being the latest dialog shown.
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog store, int id) {
		return ((TextView) store.findViewById(id)).getText().toString();
	}

	@Test
	public void usingAHintShowsTheNextSolutionMoveAndRemovingClearsIt() {
		LevelActivity activity = openLevel("1-2", 1);
		Dialog store = openStore(activity);
		// With no purchases and no hints spent, the store offers 5 hints and shows none used on
		// this level.
		assertEquals("您有 5 个提示", text(store, R.id.total_hints));
		assertEquals("0 提示已使用", text(store, R.id.level_hints));
		store.findViewById(R.id.use_button).performClick();
		// Level 1-2 sits at index 1 of set 1's list.
		Hint first = (Hint) ((LevelData) activity.levels.get(1)).solution.get(0);
		assertEquals(first, activity.gameView.hint);
		assertEquals(1, activity.getSharedPreferences("SideUpPrefs", 0).getInt("hused", 0));

		// Reopening reads the saved limit back from levels.db; the total drops to 4, with one hint
		// used.
		activity = openLevel("1-2", 1);
		assertEquals(first.x, activity.gameView.hint.x);
		store = openStore(activity);
		assertEquals("您有 4 个提示", text(store, R.id.total_hints));
		assertEquals("1 提示已使用", text(store, R.id.level_hints));
		store.findViewById(R.id.hint_remove).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are delivered through the main looper's handler, so idling runs
		// ClearHintsConfirmListener.
		shadowOf(activity.getMainLooper()).idle();
		assertNull(activity.gameView.hint);
		assertEquals(0, openLevel("1-2", 1).gameView.hintLimit);
	}

	@Test
	public void purchasesAreAnsweredUnpaidAndOnlyPaidAnswersRaiseTheTotal() {
		LevelActivity activity = openLevel("1-2", 1);
		openStore(activity).findViewById(R.id.buy_button_5).performClick();
		// The billing service's answer to this request is unpaid, so the total stays at 5.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(5, activity.hintsTotal);

		// Calling the registry directly plays the part of the market: 5 + 15 + 5 = 25.
		BillingObserverRegistry.purchaseStateChanged(HintsStore.skuFor("hints.15"), true);
		BillingObserverRegistry.purchaseStateChanged(HintsStore.skuFor("hints.5"), true);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(25, activity.hintsTotal);
		assertEquals("您有 25 个提示", text(openStore(activity), R.id.total_hints));

		// With billing off, the fifteen-pack button shows the billing alert instead of starting a
		// purchase.
		activity.billingSupported = false;
		openStore(activity).findViewById(R.id.buy_button_15).performClick();
		assertEquals("谷歌市场检测到您的计费服务被禁用，请检查您的网络链接?..",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
