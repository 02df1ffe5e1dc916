/*
 * Opens the about screen from the home screen's btn_aboat button and checks its expandable list.
 * It expects six groups with TouchPad first, and opening one group closes the one already open.
 * The back_about button finishes the activity.
 */
package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvirex.host.Host;
import com.zalvirex.remote.control.R;
import com.zalvirex.welcome.ui.AboatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	@Test
	public void listsSixFeaturesOneOpenAtATime() {
		Activity home = Host.launch();
		home.findViewById(R.id.btn_aboat).performClick();
		AboatActivity about = Host.open();
		ExpandableListView list = (ExpandableListView) about.findViewById(R.id.expandableListView1);
		// Lays out the rows so getChildAt returns views; it runs again after the first expand
		// because the rows below shift.
		shadowOf(list).populateItems();
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
		assertEquals("TouchPad", ((TextView) list.getChildAt(0).findViewById(R.id.list)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(list.isGroupExpanded(1));
		shadowOf(list).populateItems();
		// Flat position 3 is group 2 only if group 1's open list adds exactly one row above it.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertFalse(list.isGroupExpanded(1));
		assertTrue(list.isGroupExpanded(2));

		about.findViewById(R.id.back_about).performClick();
		assertTrue(about.isFinishing());
	}
}
