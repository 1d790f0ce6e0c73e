/*
 * Runs the main screen: a bottom bar of four image buttons switches which of four containers is
 * visible, and each container is filled once with its fragment under a fixed tag, while a logo
 * fades out at start. onCreate builds the fade, wires the buttons, shows the first container and
 * then schedules a daily broadcast to JuReceiver at 9:55, with an on/off flag kept in shared
 * preferences. A static context saved in onCreate lets getVersion read the package version without
 * an instance. The app can be left through an options-menu item that asks before killing the
 * process, or by pressing back twice within two seconds, tracked in two static flags.
 */
package com.ixmerex.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixmerex.fragmennt.ClassfiyFragment;
import com.ixmerex.fragmennt.HomeFragment;
import com.ixmerex.fragmennt.OneTaoFragment;
import com.ixmerex.fragmennt.SuperFragment2;
import com.ixmerex.receiver.JuReceiver;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.utils.Configure;

import java.util.Calendar;

@SuppressLint("ShowToast")
/**
 * 
 * @描述:首页tab
 */
public class HomeAty extends FragmentActivity implements View.OnClickListener {
	private ImageView imgLogo;
	/**
	 * Fades the logo from fully opaque to transparent over 1500 ms; its listener hides the logo
	 * when the fade ends.
	 */
	private Animation disappear;
	private ImageButton btnJkj;
	private ImageButton btnClass;
	private ImageButton btnOnetao;
	private ImageButton btnSuper;
	public static String DEVICE_ID; // 设备ID
	private TextView textTitle;
	private RelativeLayout jkj_spc;
	private RelativeLayout classify_spc;
	/**
	 * Hidden by every tab button below and never made visible in this class.
	 */
	private RelativeLayout classify_detail_spc;
	private RelativeLayout super_spc;
	private RelativeLayout onetao_spc;
	private static Context context;
	private String Alarm_TAG = "alarm";// 闹钟配置文件名
	private String Alarm_KAIGUN = "isopen";// 闹钟开关状态Key
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_aty);
		// Kept in a static field so the static getVersion() can reach a Context; it holds the
		// application, not the activity.
		context = getApplicationContext();

		// 获取设备ID
		DEVICE_ID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();

		// Initialized with the activity before any view lookup or fragment is added.
		Configure.init(this); // 配置文件初始化
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		textTitle = (TextView) findViewById(R.id.textTitle);
		jkj_spc = (RelativeLayout) findViewById(R.id.jkj_spc);
		classify_spc = (RelativeLayout) findViewById(R.id.classify_spc);
		classify_detail_spc = (RelativeLayout) findViewById(R.id.classify_detail_spc);
		onetao_spc = (RelativeLayout) findViewById(R.id.onetao_spc);
		super_spc = (RelativeLayout) findViewById(R.id.super_spc);
		

		// 拉开进场Logo动画
		disappear = new AlphaAnimation(1F, 0F);
		disappear.setDuration(1500);
		disappear.setAnimationListener(anim_Listener);
		// disappear has to be built above because InitHomeView starts it at once.
		init();
		InitHomeView();

		// Runs on every creation of this activity, so the daily alarm is registered again each
		// time.
		SetAlarm();

	}

	// 初始化底部tab
	private void init() {

		btnJkj = (ImageButton) findViewById(R.id.btnJkj);
		btnJkj.setOnClickListener(this);

		btnClass = (ImageButton) findViewById(R.id.btnClass);
		btnClass.setOnClickListener(this);

		btnOnetao = (ImageButton) findViewById(R.id.btnOnetao);
		btnOnetao.setOnClickListener(this);

		btnSuper = (ImageButton) findViewById(R.id.btnSuper);
		btnSuper.setOnClickListener(this);

	}

	// 初始化首页
	private void InitHomeView() {

		// 初始化默认显示项   九宫格
		jkj_spc.setVisibility(View.VISIBLE);

		// A new fragment is built on each call but added only when no fragment tagged jkj_fragment
		// exists, so after the activity is recreated the restored fragment is kept and this one is
		// dropped.
		HomeFragment home = new HomeFragment(this);

		if (getSupportFragmentManager().findFragmentByTag("jkj_fragment") == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.jkj_spc, home, "jkj_fragment");
			ft.commit();
		}

		// Skips the fade once the animation listener has set the logo to GONE.
		if (imgLogo.getVisibility() != View.GONE) {
			imgLogo.startAnimation(disappear);
		}

	}

	/**
	 * 
	 * @描述:获取本地版本号
	 * @return
	 * @方法名:getVersion
	 */
	public static String getVersion() {
		// Relies on the static context set in onCreate; a null context, a missing package or any
		// other failure lands in the catch block and yields "0".
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	// 友盟统计
	@Override
	protected void onPause() {
		System.gc();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	// 友盟统计
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	// logo动画监听器
	Animation.AnimationListener anim_Listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Taking the logo out of layout uncovers the content and stops InitHomeView from
			// animating it again.
			imgLogo.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v) {
		// Each case sets the title, shows its own button in the pressed image and the rest in
		// normal images, and makes its own container the only visible one. It adds its fragment
		// only when its tag is not yet present, so later presses only toggle visibility and each
		// fragment keeps its state between switches.
		switch (v.getId()) {
		// 首页
		case R.id.btnJkj:
			textTitle.setText(R.string.jkj);

			btnJkj.setImageResource(R.drawable.nine_tab_click);
			btnClass.setImageResource(R.drawable.classify_tab);
			btnOnetao.setImageResource(R.drawable.onetao_tab);
			btnSuper.setImageResource(R.drawable.super_tab);

			jkj_spc.setVisibility(View.VISIBLE);
			classify_spc.setVisibility(View.GONE);
			classify_detail_spc.setVisibility(View.GONE);
			onetao_spc.setVisibility(View.GONE);
			super_spc.setVisibility(View.GONE);

			HomeFragment home = new HomeFragment(this);

			if (getSupportFragmentManager().findFragmentByTag("jkj_fragment") == null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.jkj_spc, home, "jkj_fragment");
				ft.commit();
			}

			break;
		// 分类
		case R.id.btnClass:
			textTitle.setText(R.string.classify);

			btnJkj.setImageResource(R.drawable.nine_tab);
			btnClass.setImageResource(R.drawable.classify_tab_click);
			btnOnetao.setImageResource(R.drawable.onetao_tab);
			btnSuper.setImageResource(R.drawable.super_tab);

			jkj_spc.setVisibility(View.GONE);
			classify_spc.setVisibility(View.VISIBLE);
			classify_detail_spc.setVisibility(View.GONE);
			onetao_spc.setVisibility(View.GONE);
			super_spc.setVisibility(View.GONE);

			// As with the home tab, this instance is discarded when a fragment tagged
			// classfiy_fragment already exists.
			ClassfiyFragment classfiy = new ClassfiyFragment(this);

			if (getSupportFragmentManager().findFragmentByTag("classfiy_fragment") == null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.classify_spc, classfiy, "classfiy_fragment");
				ft.commit();
			}
			break;
		case R.id.btnOnetao:
			textTitle.setText(R.string.onetao);
			btnJkj.setImageResource(R.drawable.nine_tab);
			btnClass.setImageResource(R.drawable.classify_tab);
			btnOnetao.setImageResource(R.drawable.onetao_tab_click);
			btnSuper.setImageResource(R.drawable.super_tab);

			jkj_spc.setVisibility(View.GONE);
			classify_spc.setVisibility(View.GONE);
			classify_detail_spc.setVisibility(View.GONE);
			onetao_spc.setVisibility(View.VISIBLE);
			super_spc.setVisibility(View.GONE);
			

			OneTaoFragment onetao = new OneTaoFragment(this);

			if (getSupportFragmentManager().findFragmentByTag("onetao_fragment") == null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.onetao_spc, onetao, "onetao_fragment");
				ft.commit();
			}
			
			break;

		// 超值
		case R.id.btnSuper:
			textTitle.setText(R.string.supergoods);
			btnJkj.setImageResource(R.drawable.nine_tab);
			btnClass.setImageResource(R.drawable.classify_tab);
			btnOnetao.setImageResource(R.drawable.onetao_tab);
			btnSuper.setImageResource(R.drawable.super_tab_click);

			jkj_spc.setVisibility(View.GONE);
			classify_spc.setVisibility(View.GONE);
			classify_detail_spc.setVisibility(View.GONE);
			onetao_spc.setVisibility(View.GONE);
			super_spc.setVisibility(View.VISIBLE);

			SuperFragment2 superFragment = new SuperFragment2(this);

			if (getSupportFragmentManager().findFragmentByTag("super_fragment") == null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.super_spc, superFragment, "super_fragment");
				ft.commit();
			}
			break;

		}

	}

	// 退出菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id onMenuItemSelected checks to open the exit dialog.
		menu.add(0, 1, 2, R.string.backapp).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * 
	 * @描述:设置闹铃
	 * @方法名:SetAlarm
	 */
	@SuppressWarnings("static-access")
	private void SetAlarm() {
		mPrefs = getSharedPreferences(Alarm_TAG, MODE_PRIVATE);
		// A missing value marks the first run: IsOpen becomes "1" and openAlarm stores the same
		// value, so later runs read the stored value instead.
		String IsOpen = mPrefs.getString(Alarm_KAIGUN, null);
		if (IsOpen == null) {// 首次启动
			IsOpen = "1";// 默认1号开关为开
			openAlarm();
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);// 实例化闹钟
		Calendar calendar = Calendar.getInstance();// 设置Calendar信息
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 9);// 设置单位是小时
		calendar.set(Calendar.MINUTE, 55);// 设置单位是分钟
		calendar.set(Calendar.SECOND, 0);// 设置单位是秒
		calendar.set(Calendar.MILLISECOND, 0);

		// For example, at 14:00 the target is 9:55 today, which is earlier, so one day (86,400,000
		// ms) is added and the first alarm is 9:55 tomorrow; at 8:00 it stays 9:55 today.
		long nexttime = calendar.getTimeInMillis();
		if (now > nexttime)// 如果当前时间比定制时间更晚
			nexttime += 24 * 60 * 60 * 1000;// 则设置时间为次日

		Intent intent = new Intent(getApplicationContext(), JuReceiver.class);
		// The flag travels as the extra "isopen", so JuReceiver receives it on every firing.
		intent.putExtra("isopen", IsOpen);
		// Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every launch,
		// so its extras are refreshed and setRepeating replaces the earlier alarm instead of
		// adding another.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The trigger reads the clock again and adds the gap computed from now, so it lands on
		// nexttime give or take the milliseconds since now was read. RTC_WAKEUP wakes the device,
		// and the alarm then repeats every 24 hours.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis() + (nexttime - now), 24 * 60 * 60 * 1000, pi);

	}

	private void openAlarm() {
		SharedPreferences.Editor editor = getSharedPreferences(Alarm_TAG,
				MODE_PRIVATE).edit();
		editor.putString(Alarm_KAIGUN, "1");
		editor.commit();

	}


	/**
	 * Asks before exiting: the positive button kills this app's process outright, while the
	 * negative one only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.backappmess);
		builder.setTitle(R.string.warn);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The base handler runs first, and this method returns true for any item.
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId()) {

		case 1:
			dialog();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Static, so both flags are shared by every instance of this activity and last as long as the
	 * process.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	/**
	 * Created with the activity on the main thread, so the task it posts runs there as well.
	 */
	Handler tExit = new Handler();
	/**
	 * Posted on the main thread by the press that opens the 2 s window, and posted again by the
	 * next press after it ends; hasTask is true while it waits.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			isExit = false; // 取消退出
			hasTask = false;
		}
	};

	@Override
	@SuppressLint("ShowToast")
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Holding the key sends repeats with a non-zero count, which are ignored so one long press
		// cannot count as two.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// First press in a window sets isExit, shows a hint and posts task to clear it after
			// 2000 ms, with hasTask stopping a second post while one is pending. A press while
			// isExit is still true finishes the activity and ends the process.
			if (!isExit) {
				isExit = true; // 准备退出
				Toast.makeText(this, R.string.pressagain,
						Toast.LENGTH_LONG).show();
				if (!hasTask) {
					hasTask = true;
					tExit.postDelayed(task, 2000);
				}
			}else{
				finish();
				System.exit(0);
			}
		}
		

		// Returns false for every key and never calls super.onKeyDown.
		return false;
	}

	
}
