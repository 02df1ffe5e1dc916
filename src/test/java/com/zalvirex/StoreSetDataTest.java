/*
 * A value put through one StoreSetData must be read back by a second instance on the same
 * application, and keys never put must read as 0, false and 0L.
 */
package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvirex.remote.tools.StoreSetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreSetDataTest {

	@Test
	public void storesAndReadsValuesWithDefaultsForMissingOnes() {
		StoreSetData data = new StoreSetData(RuntimeEnvironment.getApplication());
		data.putIntValue("count", 7);
		data.putBooleanValue("on", true);
		// 1L << 40 is 1099511627776, above Integer.MAX_VALUE, so reading it back checks that the
		// full long survives.
		data.putLongValue("time", 1L << 40);
		StoreSetData again = new StoreSetData(RuntimeEnvironment.getApplication());
		assertEquals(7, again.getIntValue("count"));
		assertTrue(again.getBooleanValue("on"));
		assertEquals(Long.valueOf(1L << 40), again.getLongValue("time"));
		assertEquals(0, again.getIntValue("missing"));
		assertFalse(again.getBooleanValue("missing"));
		assertEquals(Long.valueOf(0), again.getLongValue("missing"));
	}
}
