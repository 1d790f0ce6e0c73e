package com.ixmerex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.shaohuobang.R;

import java.util.concurrent.Callable;

/** Starts the stand-in shop API once, points the JVM's http proxy at it, and helps the tests wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static int shopPort;

	@Before
	public void pointAtShop() throws Exception {
		if (shopPort == 0)
			shopPort = startShop("stubs/api/data");
		useShop(shopPort);
	}

	/** Starts another ShopApi on a free port, serving dataDir. */
	static int startShop(String dataDir) throws Exception {
		return (Integer) Class.forName("ShopApi").getMethod("start", int.class, String.class)
				.invoke(null, 0, dataDir);
	}

	static void useShop(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until done holds, while the app's loading threads work; a check that
	 * throws, as a list read while a loading thread refills it may, counts as not yet.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				if (done.call())
					return;
			} catch (RuntimeException e) {
				// not yet
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Whether the view shows a loaded image rather than the grids' placeholder. */
	static boolean loaded(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.zhongjiazaotu;
	}

	/** A finger drag from fromY to toY in eight moves and up again, as the touch screen reports it. */
	static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 8; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 8, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	static HomeAty startHome() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(HomeAty.class, launch).setup().get();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static NetworkInfo network;

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}
}
