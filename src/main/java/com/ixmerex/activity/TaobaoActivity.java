/*
 * Shows a web page in a WebView, starting from the URL passed in the launching intent, with back,
 * forward, refresh and home buttons, a progress bar and an animated loading image. The chrome
 * client turns page progress into messages for myMessageHandler, which moves the progress bar. The
 * web view client shows the loader and hides refresh while a page loads, hands URLs that are not
 * http or https to other apps, and opens a retry dialog when a load fails. onCreate must run
 * first, because it binds every view and sets the static rooturl that the later callbacks use.
 */
package com.ixmerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.ixmerex.shaohuobang.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class TaobaoActivity extends Activity
{
	// Both are static, so they are shared by every instance. onReceivedError sets failingurl, and
	// onPageStarted clears it after one match. rooturl comes from the intent extra and is reloaded
	// by the retry dialog.
	private static String failingurl="",rooturl;
	// The buy button loads this URL only when it is not empty.
	private String buy_url="";
	private Button taobao_buy;
	private WebView ixmerex;
	private ImageButton btnrefresh,back,forward;
	private ImageView btnindex;
  	private TextView title;
	// Static, so it outlives the activity; onCreate loads it from the "user" preferences, and
	// alerts prefixed "u:" overwrite it.
	private static String user="";
     private GifView loadbar2;
	
	// The static block below fills this map, so each URL prefix maps to a stage label.
	private static Map<String, String> checkinfo = new HashMap<String, String>();
	// doUpdateVisitedHistory matches this prefix as a substring of each visited URL.
	private static String CHECK_STR_1 = "http://login.m.taobao.com/login/login.htm";
	private static String CHECK_STR_2 = "http://login.m.taobao.com/welcome.htm";
	private static String CHECK_STR_3 = "http://b.m.taobao.com/buy.htm?ttid";
	private static String CHECK_STR_4 = "http://mali.alipay.com/w/trade_pay.do";
	private static String CHECK_STR_5 = "https://mali.alipay.com/cashier/expressOldDebitCard_ssl01";
	static {
		checkinfo.put(CHECK_STR_1, "login");
		checkinfo.put(CHECK_STR_2, "login_ok");
		checkinfo.put(CHECK_STR_3, "buy");
		checkinfo.put(CHECK_STR_4, "pay");
		checkinfo.put(CHECK_STR_5, "done");
	}

	
	private ProgressBar mProgressBar01;    
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	protected static final int GUI_THREADING_NOTIFIER = 0x109;
	public static final int TASK_LOOP_COMPLETE=0;
	// onProgressChanged writes this value (0 to 100), and the handler reads it when a message is
	// handled, so the bar shows the latest progress rather than the value at posting time.
	private int intCounter ;
	
	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GUI_STOP_NOTIFIER:{
					// The bar is filled, hidden, then reset to 0, so the next load starts from an
					// empty bar.
					mProgressBar01.setProgress(100);
					mProgressBar01.setVisibility(View.GONE);
					Thread.currentThread().interrupt();
					mProgressBar01.setProgress(0);
					break;
				}
				case GUI_THREADING_NOTIFIER:{
					mProgressBar01.setProgress(intCounter);
					break;
				}
				default:{
	  				break;
				}
			}
			super.handleMessage(msg);
		}
	};


  	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.setDebugMode(false);
    		setContentView(R.layout.taobao);			
             JuSystem.setContext(this);
             loadbar2 = (GifView)findViewById(R.id.loadbar2);       
      	     ixmerex = (WebView) findViewById(R.id.webview);
		btnrefresh = (ImageButton) findViewById(R.id.refresh);
		btnindex = (ImageView) findViewById(R.id.btnindex);
		taobao_buy = (Button) findViewById(R.id.buy);
		back = (ImageButton) findViewById(R.id.back);
		forward = (ImageButton) findViewById(R.id.forward);
		title = (TextView) findViewById(R.id.title);
        mProgressBar01 = (ProgressBar)findViewById(R.id.myProgressBar1);       
   	mProgressBar01.setIndeterminate(false);
   	mProgressBar01.setVisibility(View.VISIBLE);

        // Zoom support is switched off and then on again; the last call wins, so zoom stays
        // enabled.
        WebSettings webset=ixmerex.getSettings();
        user=getSharedPreferences("user", MODE_PRIVATE).getString("user", "");
        webset.setJavaScriptEnabled(true);  
        webset.setSupportZoom(false);
        webset.setAppCacheEnabled(true);
   		webset.setUseWideViewPort(true);
   		webset.setSupportZoom(true); 		
        webset.setCacheMode(WebSettings.LOAD_NORMAL);
        webset.setDomStorageEnabled(true);  
       	webset.setJavaScriptCanOpenWindowsAutomatically(true); 
    	webset.setJavaScriptEnabled(true); 
    	webset.setSupportMultipleWindows(true);
        webset.setSupportZoom(true);
        // Each download URL is handed to an ACTION_VIEW intent so another app fetches it. An
        // identical listener is set again further down, and the last one set is the one in effect.
        ixmerex.setDownloadListener(new DownloadListener() {

    			@Override
    			public void onDownloadStart(String url, String userAgent,
    					String contentDisposition, String mimetype, long contentLength) {
    				Uri uri = Uri.parse(url);  
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                    startActivity(intent);  				
    		}
            });


		// The loading GIF stays visible and refresh stays hidden and unclickable until the first
		// onPageFinished.
		loadbar2.setGifImage(R.drawable.loading_detail);
		loadbar2.setGifImageType(GifView.GifImageType.COVER);
	       loadbar2.setVisibility(View.VISIBLE);
		btnrefresh.setVisibility(View.GONE);
		btnrefresh.setClickable(false);
		ixmerex.setHorizontalScrollBarEnabled(false);
		
		Intent intent = getIntent();   
		rooturl = intent.getStringExtra("url");   
		String title_txt=  intent.getStringExtra("title");
   		if(title_txt!=null&&!title_txt.equals(""))
   			title.setText(title_txt);
		Log.i("rooturl",rooturl);
		// If the URL is empty or there is no network, the retry dialog appears instead of a load,
		// and the first-run toast is skipped.
		if (rooturl.equals("") || !JuSystem.isNetworkConnected(this))
			WarnAlert();
		else {
			ixmerex.loadUrl(rooturl);
			taobaowarn();
		}

	ixmerex.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  				
		}

    });	
 		ixmerex.setWebChromeClient(new WebChromeClient() {

 			@Override
			public void onProgressChanged(WebView view, int newProgress) { 	
 				// Arrow images are updated only after progress passes 20. On the first page
 				// canGoBack is false, so back shows left2_not.
 				if (newProgress > 20) {
 					if (view.canGoBack())
 						back.setBackgroundResource(R.drawable.left2);
 					else
 						back.setBackgroundResource(R.drawable.left2_not);
 					if (view.canGoForward())
 						forward.setBackgroundResource(R.drawable.right2);
 					else
 						forward.setBackgroundResource(R.drawable.right2_not);
 				}
		        // At 100 the handler hides the bar. Above 60 the web view becomes visible, so at
		        // 75 the page is shown and the bar reads 75.
		        intCounter = newProgress;
		        
		        if(intCounter ==100)
		        {
					 Message m = new Message();									
					 m.what = GUI_STOP_NOTIFIER;									
					 myMessageHandler.sendMessage(m);  
		        }
		        else
		        {
		        	if (intCounter >60) 
		        		ixmerex.setVisibility(View.VISIBLE);
					 Message m = new Message();									
					 m.what = GUI_THREADING_NOTIFIER;									
					 myMessageHandler.sendMessage(m);
		        }
				super.onProgressChanged(view, newProgress);
 			}
 			    @Override
 			    public boolean onJsAlert(WebView view, String url,
 			            String message, final JsResult result) {
 			    	// Alerts prefixed with "u:" carry the user name instead of a message
 			    	if (!message.startsWith("u:")) {
 						Toast.makeText(getApplicationContext(), message,
 								Toast.LENGTH_LONG).show();
 					} else {
 						// substring(2) drops the two-character prefix, so "u:abc" yields "abc",
 						// which setuser stores.
 						user = message.substring(2);
 						setuser(user);
 					}
 			        // Confirming lets the page's alert call return; returning true tells the
 			        // WebView not to show its own dialog.
 			        result.confirm();
 			        return true;
 			    };
			});
 		
      	ixmerex.setWebViewClient(new WebViewClient()
        {

			@Override
			public void onPageFinished(WebView view, String url) {
				loadbar2.setVisibility(View.GONE);
				btnrefresh.setClickable(true);
				btnrefresh.setVisibility(View.VISIBLE);
				
				super.onPageFinished(view, url);
			}	

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// When the page that failed is started again, the blank content is cleared and
				// failingurl is reset, so later loads of other pages are unaffected.
				if(url.equals(failingurl))
				{
					view.clearView();
					failingurl="";
				}

				mProgressBar01.setVisibility(View.VISIBLE);
				loadbar2.setVisibility(View.VISIBLE);
				btnrefresh.setClickable(false);
				btnrefresh.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{	
				// Other schemes go to an external app. For "taobao" or "itaobao" schemes the
				// activity also finishes after the launch. If no app can take the intent, the
				// exception is swallowed and the current page stays. Returning true for every URL
				// keeps http and https loads inside this view through loadUrl.
				Uri uri = Uri.parse(url);
				if (!uri.getScheme().equals("http")&&!uri.getScheme().equals("https")) {
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
						if (uri.getScheme().equals("taobao") || uri.getScheme().equals("itaobao")) 
						{
							ixmerex.clearAnimation();
							ixmerex.clearView();
							finish();
						}
					} catch (Exception e) {

					}

				} else {
					
					view.loadUrl(url);
				}

				return true;
			}

			public void onReceivedError(WebView view, int e, String des, String url) {
				// The failing URL is recorded before the view is blanked with empty data, so
				// onPageStarted can recognise a retry of the same page.
				failingurl=url;
				view.loadData("", "", "");
				WarnAlert();

				
				super.onReceivedError(view, e, des, url);

			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
  
				// A long toast appears each time a URL containing the login prefix enters history,
				// reloads included.
				if (url.indexOf(CHECK_STR_1) != -1)
					Toast.makeText(getApplicationContext(), "亲,请用淘宝帐户登录！",
							Toast.LENGTH_LONG).show();
				super.doUpdateVisitedHistory(view, url, isReload);
			}

		});
		
		taobao_buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!buy_url.equals("")) {
					ixmerex.loadUrl(buy_url);
				
					taobao_buy.setVisibility(View.INVISIBLE);
				}
			}
		});
			  
	
  		back.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				if(ixmerex.canGoBack())
					ixmerex.goBack();
				
			  	
			}
		});
 	
		forward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(ixmerex.canGoForward())
					ixmerex.goForward();					
 				
			}
		});

		btnrefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
			  	// Refresh can only be clicked after onPageFinished, because onPageStarted hides
			  	// it.
			  	ixmerex.reload();
			}
		});

		btnindex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes with the same transition as the back key.
				ixmerex.clearAnimation();
				ixmerex.clearView();
				finish();
				overridePendingTransition(R.anim.main_in, R.anim.out);			   
			}
				});
	}

	// Reads the whole response one byte at a time into a buffer that starts at 100 bytes and
	// grows, then decodes it as UTF-8. Any exception shows the failure toast and returns an empty
	// string; otherwise the success toast is shown. The network read runs on the calling thread.
	private String GetdateByUrl(String urlStr) 
	{  
	    String srcString="";
	    
		try {

			URL date = new URL(urlStr);
			URLConnection uc = date.openConnection();

			InputStream is = uc.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(100);    
			int current = 0;
			while ((current = bis.read()) != -1) 
			{				 
				baf.append((byte) current);  
			} 
			srcString = new String(baf.toByteArray(), "utf-8");

			
		} catch (Exception e) {
			Toast.makeText(this, R.string.shoucangshibai, Toast.LENGTH_SHORT).show();  
			return "";
		}
	       
		Toast.makeText(this, R.string.shoucangchenggong, Toast.LENGTH_SHORT).show();  
		return srcString; 
	   
	 }

	
	// The positive button checks connectivity again. If a network is up it reloads rooturl; if
	// not, it opens a new copy of this dialog, so the user is asked again until a network appears
	// or they choose back. The negative button steps back in web history and closes the dialog.
	private void WarnAlert() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.neterror)
				.setMessage(R.string.neterrmessage)
				.setPositiveButton(R.string.refresh,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (isNetworkConnected(TaobaoActivity.this))
									ixmerex.loadUrl(rooturl);
								else
									WarnAlert();
							}
						})
				.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ixmerex.goBack();
								dialog.dismiss();

							}
						}).show();

	}

	// Returns false when there is no active network; otherwise it reports whether that network is
	// available.
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes the activity. False is returned for
		// every key, so the event is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			finish();
			overridePendingTransition(R.anim.main_in, R.anim.out);
			
		}
		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

    public boolean onMenuItemSelected(int featureId, MenuItem item) {  
        super.onMenuItemSelected(featureId, item);  
        switch (item.getItemId()) {  
        // Item id 1 opens the confirm dialog that returns to HomeAty.
        case 1:  
             dialog();  
            break;  
  
        }  
  
        return true;  
    }  
    
  	@Override
  	protected void onPause() {
  		MobclickAgent.onPause(this);
  		super.onPause();
  	}

  	@Override
  	protected void onResume() {
  		MobclickAgent.onResume(this);
  		super.onResume();
  	}

	@SuppressWarnings("deprecation")
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.backappmess);
		builder.setTitle(R.string.warn);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
                		final Intent intent = new Intent();
                		intent.setClass(TaobaoActivity.this, HomeAty.class);
                		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeAty
                		// instance; this one is then finished as well.
                		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(intent);                	
                		finish();

					}
				});

		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		
		
	}
	private void taobaowarn() {
		SharedPreferences settingSharedPreferences = getSharedPreferences(
				"iscome", MODE_PRIVATE);
		SharedPreferences.Editor editor = settingSharedPreferences.edit();
		// The flag defaults to true, so the toast shows on the first call only; the false value is
		// committed before the toast, and later starts skip it until the preferences are cleared.
		boolean iscome = settingSharedPreferences.getBoolean("iscome", true);
		if (iscome) {
			 
	 		editor.putBoolean("iscome",false);	 		 
			editor.commit();		 
			Toast.makeText(this,R.string.taobaowarn,
						Toast.LENGTH_LONG).show();

		}
	}

	private String setuser(String user) {
		SharedPreferences settingSharedPreferences = getSharedPreferences(
				"user", MODE_PRIVATE);
		SharedPreferences.Editor editor = settingSharedPreferences.edit();
		String setuser = settingSharedPreferences.getString("user", "");
		// Writes only when the value changes, and returns the previously stored name, not the new
		// one.
		if (!setuser.equals(user)) {
			editor.putString("user", user);
			editor.commit();
		}
		return setuser;
	}

}
