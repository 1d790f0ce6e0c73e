package com.ixmerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.fragmennt.HomeFragment;
import com.ixmerex.receiver.JuReceiver;
import com.ixmerex.shaohuobang.R;

import java.util.Calendar;

public class HomeAtyTest extends AppTest {

	@Test
	public void startShowsHomeTabFadesLogoAndSetsAlarm() {
		HomeAty home = startHome();
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("jkj_fragment") instanceof HomeFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.jkj_spc).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgLogo).getVisibility()); // the fade ran to its end

		assertEquals("1", home.getSharedPreferences("alarm", 0).getString("isopen", null));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(55, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(JuReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("isopen"));
	}

	@Test
	public void eachTabShowsItsContainerAndTitle() {
		HomeAty home = startHome();
		int[][] tabs = { { R.id.btnClass, R.id.classify_spc, R.string.classify },
				{ R.id.btnOnetao, R.id.onetao_spc, R.string.onetao },
				{ R.id.btnSuper, R.id.super_spc, R.string.supergoods },
				{ R.id.btnJkj, R.id.jkj_spc, R.string.jkj } };
		String[] tags = { "classfiy_fragment", "onetao_fragment", "super_fragment", "jkj_fragment" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i][0]).performClick();
			idle();
			for (int[] other : tabs)
				assertEquals(other == tabs[i] ? View.VISIBLE : View.GONE, home.findViewById(other[1]).getVisibility());
			assertEquals(home.getString(tabs[i][2]), ((TextView) home.findViewById(R.id.textTitle)).getText().toString());
			assertNotNull(home.getSupportFragmentManager().findFragmentByTag(tags[i]));
		}
	}
}
