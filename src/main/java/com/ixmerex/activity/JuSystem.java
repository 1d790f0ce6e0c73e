/*
 * Holds process-wide device details in static fields: setContext fills the telephony manager,
 * package manager, package info and display metrics from one Context, and the getters read those
 * fields. Every getter except isNetworkConnected and getContext dereferences one of these fields,
 * so setContext must run before them, and isTabletDevice reads the static context itself.
 */
package com.ixmerex.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class JuSystem extends Application{
	
	private static TelephonyManager mphoneManager;

	private static Context context;

	private static PackageManager mPackageManager;
	
	private static PackageInfo mPackageInfo;

	private static DisplayMetrics mDisplayMetrics;

	
	/**
	 * Instance methods that read the static metrics, so every JuSystem instance returns the same
	 * values.
	 */
	public int getScreen_width() {
		return mDisplayMetrics.widthPixels;
	}
	
	public int getScreen_height() {
		return mDisplayMetrics.heightPixels;
	}
	
	/**
	 * Writes the shared static field, which setContext overwrites again.
	 */
	public void setMphoneManager(TelephonyManager mphoneManager) {
		JuSystem.mphoneManager = mphoneManager;
	}
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context context) {
		JuSystem.context = context;
		JuSystem.mphoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		JuSystem.mPackageManager =context.getPackageManager();
        try {
			// If the lookup fails, the trace is printed and mPackageInfo keeps its previous value,
			// which is null on the first call, so getAppVersionName would then throw.
			JuSystem.mPackageInfo=JuSystem.mPackageManager.getPackageInfo(context.getPackageName(), 0);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		JuSystem.mDisplayMetrics=context.getResources().getDisplayMetrics();
	}
	
	  /**
     * @描述:判断手机是否联网
     * @param context
     * @return
     */
	  public static boolean isNetworkConnected(Context context) {  
		    ConnectivityManager cm = (ConnectivityManager) context  
		                .getSystemService(Context.CONNECTIVITY_SERVICE);  
		        NetworkInfo ni = cm.getActiveNetworkInfo();  
		        // No active network gives null and the result is false; otherwise isAvailable
		        // decides.
		        return ni != null ? ni.isAvailable() : false;  
		}  

	
	
	/** 
     * 判断是否是平板设备
     * @return 
     */ 
     public static boolean isTabletDevice() {  
	      // Below API 11 this always answers false; on newer systems the static context must be
	      // set, because getResources is called outside the try.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
	          // 只有11或更高版本的系统才支持isLayoutSizeAtLeast方法
	          // 4 对应 Configuration.SCREENLAYOUT_SIZE_XLARGE
	          Configuration con = context.getResources().getConfiguration(); 
	             // 下面利用反射获取isLayoutSizeAtLeast的值
	             boolean isTablet=false;
	             // Any reflection failure is printed and leaves isTablet false.
	             try {
				 Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", 
				     int.class); 
				 // With "at least", only XLARGE screens count as tablets.
				 isTablet = (Boolean) mIsLayoutSizeAtLeast.invoke(con, 
				     Configuration.SCREENLAYOUT_SIZE_XLARGE); 
	             }catch(Exception ex)
	             {
	            	 ex.printStackTrace();
	             }
	           return isTablet;
  
       }    
       return false;   
      }    
     
     /**
      * @描述:获取手机IMEI号，唯一标识，返回格式：xxxxxxxxxxx
      * @return
      */
     public static String getImei()
     {
    	// Uses the manager last stored by setContext or setMphoneManager.
    	return mphoneManager.getDeviceId();
    	 
     }
     
     
     public static String getAppVersionName()
     {
		return mPackageInfo.versionName;
    	 
     }
   
     
}
