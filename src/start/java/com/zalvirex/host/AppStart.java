package com.zalvirex.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as the launcher does, on Robolectric as the Android host, and
 * prints each screen as it comes up. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * A JUnit test only so that Robolectric sets up the Android runtime first.
	 */
	@Test
	public void start() {
		Host.launch();
	}
}
