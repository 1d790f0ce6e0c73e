/*
 * Drives HomeAty under Robolectric: the startup fragment, the logo and the daily alarm, switching
 * among the four tabs, the exit menu and the back key, recreation by the system, and the alarm's
 * receiver. Most tests begin with startHome from AppTest and read results through Robolectric
 * shadows for alarms, notifications, dialogs, toasts and the process. The back-key test installs a
 * SecurityManager so that an exit call from the app shows up as an exception. It removes the
 * manager in a finally block, so later tests in the same JVM run without it.
 */
package com.ixmerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.fragmennt.HomeFragment;
import com.ixmerex.receiver.JuReceiver;
import com.ixmerex.shaohuobang.R;

import java.time.Duration;
import java.util.Calendar;

public class HomeAtyTest extends AppTest {

	@Test
	public void startShowsHomeTabFadesLogoAndSetsAlarm() {
		HomeAty home = startHome();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("jkj_fragment") instanceof HomeFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.jkj_spc).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgLogo).getVisibility()); // the fade ran to its end

		// After startup the alarm preference must read "1"; the lines below check the alarm that
		// goes with it.
		assertEquals("1", home.getSharedPreferences("alarm", 0).getString("isopen", null));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm takes the alarm off the shadow's list, unlike
		// peekNextScheduledAlarm, which the receiver test uses.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Calendar.getInstance uses the JVM's default time zone, so the trigger time must fall at
		// 9:55 local time and repeat once a day.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(55, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The alarm's PendingIntent must target JuReceiver and carry isopen "1".
		assertEquals(JuReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("isopen"));
	}

	@Test
	public void eachTabShowsItsContainerAndTitle() {
		HomeAty home = startHome();
		// Each row holds a tab button, the container that tab shows and the title string it sets;
		// tags gives each tab's fragment tag in the same order.
		int[][] tabs = { { R.id.btnClass, R.id.classify_spc, R.string.classify },
				{ R.id.btnOnetao, R.id.onetao_spc, R.string.onetao },
				{ R.id.btnSuper, R.id.super_spc, R.string.supergoods },
				{ R.id.btnJkj, R.id.jkj_spc, R.string.jkj } };
		String[] tags = { "classfiy_fragment", "onetao_fragment", "super_fragment", "jkj_fragment" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i][0]).performClick();
			idle();
			// Exactly the clicked tab's container is VISIBLE and the other three are GONE; rows
			// are compared by reference, not by content.
			for (int[] other : tabs)
				assertEquals(other == tabs[i] ? View.VISIBLE : View.GONE, home.findViewById(other[1]).getVisibility());
			assertEquals(home.getString(tabs[i][2]), ((TextView) home.findViewById(R.id.textTitle)).getText().toString());
			// After the click the tab's fragment must be in the manager under its tag.
			assertNotNull(home.getSupportFragmentManager().findFragmentByTag(tags[i]));
		}
	}

	@Test
	public void exitMenuAsksThenEndsTheProcessAndTheFirstBackPressWarns() {
		HomeAty home = startHome();
		assertNotNull(home.getActionBar()); // where the exit item is reached
		// Item id 1 opens the exit dialog; clickMenuItem returns whether an item with that id was
		// handled.
		assertTrue(shadowOf(home).clickMenuItem(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.backappmess), shadowOf(dialog).getMessage().toString());
		// The negative button must leave the process running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(home).clickMenuItem(1);
		// The positive button must kill the process; ShadowProcess only records the kill, so the
		// JVM keeps running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// A second press within two seconds would end the JVM: System.exit.
		pressBack(home);
		// The first press shows the pressagain toast and leaves the activity open.
		assertEquals(home.getString(R.string.pressagain), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// Each press after the two seconds have passed warns again; an exit here is refused.
		System.setSecurityManager(new SecurityManager() {
			// checkExit turns System.exit into a SecurityException, which fails the test instead
			// of ending the JVM.
			@Override
			public void checkExit(int status) {
				throw new SecurityException("the app ended on a single back press");
			}

			// An empty checkPermission lets every other permission check pass, so installing the
			// manager blocks nothing but exit.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			for (int press = 2; press <= 3; press++) {
				// Moving the main looper's clock by three seconds puts each press past the
				// two-second window, so it counts as a first press again and the toast count rises
				// to 2, then 3.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				pressBack(home);
				assertEquals(press, ShadowToast.shownToastCount());
				assertFalse(home.isFinishing());
			}
		} finally {
			// Removing the manager in finally keeps it out of later tests even when an assertion
			// fails.
			System.setSecurityManager(null);
		}
		// Runs any work the last press scheduled within the next three seconds before the test
		// ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/**
	 * Sends a down event and then an up event, as a real key press does.
	 */
	private static void pressBack(HomeAty home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theTabsComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		// The controller is kept so the same activity can be recreated below.
		ActivityController<HomeAty> controller = Robolectric.buildActivity(HomeAty.class).setup();
		for (int tab : new int[] { R.id.btnClass, R.id.btnOnetao, R.id.btnSuper })
			controller.get().findViewById(tab).performClick();
		idle();
		// recreate destroys the activity and builds a new one from its saved state; all four
		// fragments must come back under their tags and every grid must load again.
		final HomeAty home = controller.recreate().get();
		idle();
		for (String tag : new String[] { "jkj_fragment", "classfiy_fragment", "onetao_fragment", "super_fragment" })
			assertNotNull(home.getSupportFragmentManager().findFragmentByTag(tag));
		// The onetao tab is left out, since it holds a WebView and no grid.
		int[][] grids = { { R.id.jkj_spc, R.id.gridSuper }, { R.id.classify_spc, R.id.gridClassfiy },
				{ R.id.super_spc, R.id.gridSuper } };
		for (int[] tab : grids) {
			final GridView grid = (GridView) home.findViewById(tab[0]).findViewById(tab[1]);
			waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		}
	}

	@Test
	public void dailyAlarmPostsTheReminderAndBootReschedulesIt() {
		HomeAty home = startHome();
		Application app = home.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Peeking leaves the alarm scheduled; firing it must post exactly one notification whose
		// content intent opens HomeAty.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertEquals(1, shadowOf(notifications).size());
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(HomeAty.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		notifications.cancelAll();
		// A broadcast with isopen "0" must post nothing.
		app.sendBroadcast(new Intent(app, JuReceiver.class).putExtra("isopen", "0"));
		idle();
		assertEquals(0, shadowOf(notifications).size());

		// ACTION_BOOT_COMPLETED must schedule the reminder again, here at 18:16 with isopen "1".
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm boot = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(boot.triggerAtTime);
		assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(16, at.get(Calendar.MINUTE));
		assertEquals("1", shadowOf(boot.operation).getSavedIntent().getStringExtra("isopen"));
	}
}
