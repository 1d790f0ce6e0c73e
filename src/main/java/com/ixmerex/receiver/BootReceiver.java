/*
 * Whenever any broadcast reaches it, schedules a daily repeating wakeup alarm for 18:16 local time
 * that sends JuReceiver an isopen extra of "1". JuReceiver then posts the reminder notification.
 */
package com.ixmerex.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SetAlarm(context);
		
		
	}
	private void SetAlarm(Context context) {
         AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
         Calendar calendar = Calendar.getInstance();  
         calendar.setTimeInMillis(System.currentTimeMillis());  
         calendar.set(Calendar.HOUR_OF_DAY, 18);  
         calendar.set(Calendar.MINUTE, 16);  
         calendar.set(Calendar.SECOND, 0);
         calendar.set(Calendar.MILLISECOND, 0);
         
         long now=System.currentTimeMillis();
         long nexttime=calendar.getTimeInMillis();
         
         // today's time already passed, schedule for tomorrow
         if (now>nexttime) {
        	 // If 18:16 has already passed (e.g. now is 19:00), add one day in milliseconds
        	 // (86,400,000) so the first alarm lands at 18:16 tomorrow.
        	 nexttime+=24*60*60*1000;
        	
         }
         
         Intent intent=new Intent(context, JuReceiver.class);
         intent.putExtra("isopen", "1");
         // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
         // so rescheduling replaces the earlier alarm rather than stacking another.
         PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         // The first trigger is nexttime measured from a fresh clock read, and the alarm then
         // repeats every 24 hours.
         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(nexttime-now), 1000*60*60*24, pi);
	}
}
