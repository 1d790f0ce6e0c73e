/*
 * Hosts a WebView page inside a fragment and connects it to the app. onCreateView loads the start
 * page and configures the WebView. The chrome client passes load progress through myMessageHandler
 * to the progress bar, and turns page alerts into either toasts or a stored user value. The view
 * client hands some links to TaobaoActivity and sends load errors to a retry dialog. The failing
 * URL and the user value are static, so every instance shares them.
 */
package com.ixmerex.fragmennt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.shaohuobang.R;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class OneTaoFragment extends Fragment {
	private WebView webOnetao;
	private static String CHECK_STR_1="http://login.m.taobao.com/login/login.htm"; 
	// Holds the URL whose load last failed. WarnAlert's refresh button reloads it, and
	// onPageStarted forgets it once that URL starts loading again.
	private static String failingurl = "";
	// Read from the "user" preferences entry when the view is created, and replaced whenever the
	// page sends a "u:" alert.
	private static String user = "";
	private Context context;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null)
			context = getActivity();
		View v = inflater.inflate(R.layout.fragment_onetao, null);
		webOnetao = (WebView) v.findViewById(R.id.webOnetao);
		mProgressBar01=(ProgressBar)v.findViewById(R.id.myProgressBar1);//联网进度条的定义
		mProgressBar01.setIndeterminate(false);
		mProgressBar01.setVisibility(View.VISIBLE);
		webOnetao.loadUrl("http://portal.example/jkjby/view/nine_web/index.php?app_id=YOUR_APP_ID&sche=shaohuobang_anzhong");
		WebSettings webset = webOnetao.getSettings();  
		user = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", "");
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
		// 设置setWebChromeClient对象  
		webOnetao.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {  
				// The handler reads this field only when it runs, so the bar shows the latest
				// progress rather than the value at send time.
				intCounter = newProgress;
				if (intCounter == 100) {
					Message m = new Message();
					m.what = GUI_STOP_NOTIFIER;
					myMessageHandler.sendMessage(m);
				} else {
					if(intCounter>60){
						webOnetao.setVisibility(View.VISIBLE);
					}
					Message m = new Message();
					m.what = GUI_THREADING_NOTIFIER;					
					myMessageHandler.sendMessage(m);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// An alert whose text starts with "u:" carries a user value: substring(2) drops
				// the prefix, so "u:abc" stores "abc". Any other alert text is shown as a long
				// toast instead of a dialog.
				if( !message.startsWith("u:") )
				 Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				else{
					user = message.substring(2);
					setuser(user);
				}
				// Confirming and returning true marks the alert as handled here, so the WebView
				// shows no dialog of its own and the page script continues.
				result.confirm();  
				return true;  
			}
			
		});  
		webOnetao.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// When the remembered failed URL starts loading again, the old content is cleared
				// and the failure is forgotten.
				if(url.equals(failingurl)){
					view.clearView();
					failingurl = "";
				}
				mProgressBar01.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing "target=present" open in TaobaoActivity with the URL as the
				// "url" extra. Returning true stops this WebView from loading them; returning
				// false lets every other link load in place.
				if(url.contains("target=present")){
					Intent intent = new Intent(context, TaobaoActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					return true;
				}
				return false;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stored before the dialog opens, because the dialog's refresh button reloads this
				// URL.
				failingurl = failingUrl;
				view.loadData("", "", ""); 
				WarnAlert();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// Shows a long toast whenever a URL containing CHECK_STR_1 is added to history.
				if (url.indexOf(CHECK_STR_1) != -1) {
					Toast.makeText(context, "亲,请用淘宝帐户登录！", Toast.LENGTH_LONG).show();
				}
				super.doUpdateVisitedHistory(view, url, isReload);
			}
			
		});
		return v;
	}


	public OneTaoFragment() {
	}

	public OneTaoFragment(Context context) {
		super();
		this.context = context;
	}

	// Refresh reloads the stored failing URL when a network is available; otherwise it opens the
	// same dialog again. The dialog therefore keeps coming back until there is a connection or
	// back is chosen, which moves the WebView one page back.
	private void WarnAlert(){  
		new AlertDialog.Builder(context).setTitle(R.string.neterror)  
		.setMessage(R.string.neterrmessage)  
		.setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				if(isNetworkConnected(context))
					webOnetao.loadUrl(failingurl);  
				else{
					WarnAlert();
				}
			}  
		})  
		.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				webOnetao.goBack();  
				dialog.dismiss();  
			}  
		}).show();  
		}
	
	// Returns false when there is no active network; otherwise returns whether that network
	// reports itself available.
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	// These two codes only need to differ from each other, because handleMessage switches on them.
	protected static final int GUI_STOP_NOTIFIER = 0x108;// 结束信号量
	protected static final int GUI_THREADING_NOTIFIER = 0x109;// 过程信号量
	private ProgressBar mProgressBar01;
	private int intCounter = 0;
	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler() {// 处理消息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUI_STOP_NOTIFIER:// 结束信号量
				// The bar is filled, hidden, then reset to zero so the next load starts from an
				// empty bar.
				mProgressBar01.setProgress(100);
				mProgressBar01.setVisibility(View.GONE);
				Thread.currentThread().interrupt();
				mProgressBar01.setProgress(0);
				break;
			case GUI_THREADING_NOTIFIER:// 过程信号量
				mProgressBar01.setProgress(intCounter);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// Writes only when the value differs from the stored one, using a synchronous commit, and
	// returns the value stored before the call. With "abc" stored and "abc" passed, nothing is
	// written and "abc" is returned.
	private String setuser(String user) {
		SharedPreferences settingSharedPreferences = context
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = settingSharedPreferences.edit();
		String setuser = settingSharedPreferences.getString("user", "");
		if (!setuser.equals(user)) {
			e.putString("user", user);
			e.commit();
		}
		return setuser;
	}
}
