package com.zalvirex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.welcome.ui.LoadingActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part under Robolectric, for the start and the tests: Robolectric records the
 * services and activities that the app starts, and this class creates them; it also stands for
 * the user's paired PC, whose end of the Bluetooth link is the shared socket's streams.
 */
public final class Host {

	public static final String PC_NAME = "PC";
	public static final String PC_ADDRESS = "00:11:22:33:44:55";

	/**
	 * Every activity controller built here, oldest first. rotate looks activities up in it, and
	 * shutdown destroys them newest first.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Holds only the last service started here, and that is the one shutdown destroys.
	 */
	private static ServiceController<?> service;

	private Host() {
	}

	/** Starts the app from the launcher and returns the home screen after the 3 s splash. */
	public static Activity launch() {
		// Runs before LoadingActivity exists, so the app sees SetMsg as a new process would and
		// not as an earlier test left it.
		freshProcess();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launcher);
		opened.add(loading);
		show(loading.setup().get());
		// Needs a service intent that the splash has already queued. With none, classOf gets a
		// null intent and fails.
		startService();
		// Moves the main looper's clock on 3 s, so the splash's delayed step runs and asks for the
		// home activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return open();
	}

	/** Creates the service that the app asked for last. */
	public static Service startService() {
		// getNextStartedService takes the intent off the queue, so each call creates the next
		// service asked for.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand with no flags and start id 1.
		service = Robolectric.buildService(Host.<Service>classOf(intent), intent).create().startCommand(0, 1);
		System.out.println("service " + service.get().getClass().getSimpleName() + " running");
		return service.get();
	}

	/** Creates, starts and shows the activity that the app asked for last. */
	public static <T extends Activity> T open() {
		// Also takes the intent off the queue. It is null when nothing was started, and classOf
		// then fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return open(intent);
	}

	/** Creates, starts and shows the activity that an intent names. */
	public static <T extends Activity> T open(Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(classOf(intent), intent);
		opened.add(controller);
		return show(controller.setup().get());
	}

	/** Turns the screen: the activity is made anew with its saved state, as on a real turn. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T rotate(T activity, String orientation) {
		// Adds "land" or "port" to the current qualifiers, so recreate sees the new configuration.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		for (ActivityController<?> controller : opened) {
			if (controller.get() == activity) {
				// recreate keeps the same controller, so later rotate calls find the new instance.
				return show((T) controller.recreate().get());
			}
		}
		// Only activities made by launch or open can be turned.
		throw new IllegalStateException("not opened here: " + activity);
	}

	/** Ends what is still running, as the system does when the app's process goes. */
	public static void shutdown() {
		// Newest first, as a back stack unwinds. Activities the app already destroyed are skipped.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).destroy();
			}
		}
		opened.clear();
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Hands the result that a finished activity set to the one that started it for result. */
	public static void deliverResult(Activity finished, Activity caller) {
		// Takes the caller's next for-result request. receiveResult matches the request code by
		// this intent, so call this once per request.
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The user's PC, paired with the phone, with Bluetooth on. */
	public static BluetoothDevice pairPc() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before any adapter call, because newer platform levels check these permissions
		// on Bluetooth calls.
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice pc = adapter.getRemoteDevice(PC_ADDRESS);
		shadowOf(pc).setName(PC_NAME);
		shadowOf(pc).setBondState(BluetoothDevice.BOND_BONDED);
		// The PC is the only bonded device, so a paired-device list shows just it.
		shadowOf(adapter).setBondedDevices(Collections.singleton(pc));
		return pc;
	}

	/** The RFCOMM socket that every connect to the PC gets; its streams are the PC's end. */
	public static BluetoothSocket pcSocket() {
		try {
			return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PC_ADDRESS)
					.createRfcommSocketToServiceRecord(UUID.randomUUID());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the phone has sent the PC over Bluetooth since the last call. */
	public static String fromPhone() {
		try {
			InputStream in = shadowOf(pcSocket()).getOutputStreamSink();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			// available() counts only what is buffered now, so this never blocks. Bytes still on
			// their way are left for the next call.
			while (in.available() > 0) {
				got.write(in.read());
			}
			return got.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The PC sends the phone one message: a 4-byte little-endian length, then UTF-8 text. */
	public static void toPhone(String text) {
		try {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			OutputStream out = shadowOf(pcSocket()).getInputStreamFeeder();
			// Low byte first. The (byte) casts keep the low 8 bits, so a 300-byte body gives 2C 01
			// 00 00.
			out.write(new byte[] {(byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) (body.length >> 24)});
			out.write(body);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main thread's messages until the condition holds, for up to 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses the wall clock, because the paused looper's clock does not move by
		// itself. The sleep gives background threads time to deliver.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only the messages that are due now. Delayed ones stay queued.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Draws a screen, as the display does, and prints its activity and the views that show. */
	public static <T extends Activity> T show(T activity) {
		View decor = activity.getWindow().getDecorView();
		// Drawing runs onDraw and the code that depends on it, as the display would. A zero width
		// or height makes createBitmap throw.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		StringBuilder out = new StringBuilder("screen " + activity.getClass().getSimpleName() + ":");
		describe(activity.getWindow().getDecorView(), out);
		System.out.println(out);
		return activity;
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is hidden or gone is left out together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's package (top byte 0x7f) have entry names to print. NO_ID and
		// framework ids are skipped.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			out.append(" [").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append(']');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The class of the component that an intent names. */
	@SuppressWarnings("unchecked")
	private static <T> Class<T> classOf(Intent intent) {
		try {
			// Needs an explicit component. With an implicit intent getComponent is null.
			return (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new process starts with the app's shared state unset. */
	private static void freshProcess() {
		// getFields returns public fields only, inherited ones too. Finals are constants and are
		// left alone.
		for (Field field : SetMsg.class.getFields()) {
			if (!Modifier.isFinal(field.getModifiers())) {
				try {
					// A boolean goes back to false and any other type to null. A field of another
					// primitive type would make set throw.
					field.set(null, field.getType() == boolean.class ? (Object) false : null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
