/*
 * Handles the alarm broadcast that BootReceiver schedules. When its isopen extra is "1", it posts
 * an auto-cancelling notification with the default sound, and tapping it opens HomeAty.
 */
package com.ixmerex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.shaohuobang.R;

public class JuReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String isopen=intent.getStringExtra("isopen");
		// Senders must set isopen, because a missing extra comes back null and the checks here
		// would then throw.
		Log.v("data",isopen);
		if (isopen.equals("1")) {//说明此时设置了闹铃，则显示闹铃处理函数
			showNoti(context);
		}
	
	}
	
	private void showNoti(Context context) {
		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the field-based Notification API, and setLatestEventInfo below adds the title, the
        // text and the tap intent.
        Notification notification=new Notification();
        notification.flags =Notification.FLAG_AUTO_CANCEL;
        notification.icon=R.drawable.jkj;
        notification.tickerText=context.getResources().getString(R.string.app_name);
        String title=context.getResources().getString(R.string.app_name);
        // The body text is the app name followed directly by the receivercont string.
        String Message=title+context.getResources().getString(R.string.receivercont);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType=Notification.STREAM_DEFAULT;
        Intent intent = new Intent(context, HomeAty.class);
        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(context,title,Message, pendIntent);
        // With the fixed id 0, each new alarm replaces any notification still showing instead of
        // adding a second one.
        notificationManager.notify(0, notification);
	}
  
}
