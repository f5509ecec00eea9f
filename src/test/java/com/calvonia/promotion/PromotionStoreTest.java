/*
 * Checks that two shows of an added item count to 2 and that resetting the store's counts brings
 * the item back to 0, with the activity as the context for both calls.
 */
package com.calvonia.promotion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionStoreTest {
	@Test
	public void countsShowsAndResetsThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PromotionStore store = new PromotionStore();
		PromotionStore.StoreItem item = store.new StoreItem();
		item.setKey("k");
		store.addItem(item);

		store.incrementCount(activity, item);
		store.incrementCount(activity, item);
		assertEquals(2, item.getShowCount());

		store.resetCounts(activity);
		assertEquals(0, item.getShowCount());
	}
}
