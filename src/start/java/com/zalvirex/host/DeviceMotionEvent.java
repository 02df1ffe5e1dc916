package com.zalvirex.host;

import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;

/**
 * MotionEvent as a device has it: asking for a pointer that the event does not hold throws
 * IllegalArgumentException, which the app's touch views catch; Robolectric throws
 * IllegalStateException instead.
 */
@Implements(MotionEvent.class)
public class DeviceMotionEvent extends ShadowMotionEvent {

	/**
	 * Only the exception type changes and the message is kept. Views that catch
	 * IllegalArgumentException for a missing pointer then act as they would on a device.
	 */
	@Implementation
	protected static float nativeGetAxisValue(long nativePtr, int axis, int pointerIndex, int historyPos) {
		try {
			return ShadowMotionEvent.nativeGetAxisValue(nativePtr, axis, pointerIndex, historyPos);
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
