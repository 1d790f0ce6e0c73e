/*
 * Checks the two web screens: the onetao tab's WebView inside HomeAty, and TaobaoActivity, the
 * item page. The tests reach the WebChromeClient and WebViewClient the app installed through
 * Robolectric's WebView shadow and call them directly with alerts, links and errors. Results are
 * read from shared preferences, toasts, dialogs, started intents and the last loaded url.
 */
package com.ixmerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.utils.HttpUrlTools;

public class WebPagesTest extends AppTest {

	/**
	 * A JsResult whose receiver ignores the outcome, which is all onJsAlert needs here.
	 */
	private static JsResult jsResult() {
		return new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog was shown or the latest one is closed, so a dismissed dialog
		// does not count.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
	}

	@Test
	public void oneTaoTabShowsThePortalAndHandlesItsAlertsLinksAndErrors() {
		HomeAty home = startHome();
		home.findViewById(R.id.btnOnetao).performClick();
		idle();
		WebView web = (WebView) home.findViewById(R.id.onetao_spc).findViewById(R.id.webOnetao);
		assertEquals("http://portal.example/jkjby/view/nine_web/index.php?app_id=YOUR_APP_ID&sche=shaohuobang_anzhong",
				shadowOf(web).getLastLoadedUrl());
		// The tab must load the portal url at once and show its progress bar.
		assertEquals(View.VISIBLE, home.findViewById(R.id.onetao_spc).findViewById(R.id.myProgressBar1).getVisibility());

		// The alert "u:alice" must store alice under the key user; the next alert, without that
		// prefix, must appear as a toast.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "u:alice", jsResult());
		assertEquals("alice", home.getSharedPreferences("user", 0).getString("user", ""));
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "领取成功", jsResult());
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

		// The portal stays on its page, which the item page does not replace.
		String present = "http://portal.example/go.php?id=5200001&target=present";
		// Returning true keeps the WebView from loading the link itself; the link must open
		// TaobaoActivity with the url unchanged, and goBack is never called.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, present));
		Intent item = nextStarted(home);
		assertEquals(TaobaoActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(present, item.getStringExtra("url"));
		assertEquals(0, shadowOf(web).getGoBackInvocations());

		String failed = "http://portal.example/jkjby/view/nine_web/list.php";
		// A load error opens the neterror dialog, and its positive button must reload the failed
		// url.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", failed);
		assertEquals(home.getString(R.string.neterror), dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(failed, shadowOf(web).getLastLoadedUrl());
	}

	private static TaobaoActivity openItem(String url) {
		// The intent names TaobaoActivity and carries the url extra, as the app's own taps do.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaobaoActivity.class);
		intent.putExtra("url", url);
		return Robolectric.buildActivity(TaobaoActivity.class, intent).setup().get();
	}

	@Test
	public void itemPageLoadsTheUrlWarnsOnceAndHandsOtherSchemesToTheSystem() {
		String url = HttpUrlTools.url + "5200001";
		TaobaoActivity page = openItem(url);
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// A good url must give the taobaowarn toast, a visible loading bar and no dialog.
		assertEquals(page.getString(R.string.taobaowarn), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.loadbar2).getVisibility());
		assertNull(dialogTitle());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// An http link loads in the same WebView.
		client.shouldOverrideUrlLoading(web, "http://shop.example/item.htm?id=2");
		assertEquals("http://shop.example/item.htm?id=2", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "http://shop.example/item.htm?id=2");
		// Once a page finishes, the refresh view shows and the activity stays open.
		assertEquals(View.VISIBLE, page.findViewById(R.id.refresh).getVisibility());
		assertFalse(page.isFinishing());
		// A link with another scheme, here taobao, goes to the system as ACTION_VIEW with the same
		// Uri, and the activity finishes.
		client.shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=2");
		Intent system = nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals(Uri.parse("taobao://item.taobao.com/item.htm?id=2"), system.getData());
		assertTrue(page.isFinishing());

		// Toasts are reset so the count covers only the second opening, which must show no
		// warning; btnindex then finishes the activity.
		ShadowToast.reset();
		TaobaoActivity again = openItem(url);
		assertEquals(0, ShadowToast.shownToastCount());
		again.findViewById(R.id.btnindex).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void itemPageShowsTheNetworkDialogOnErrorsAnEmptyUrlOrNoNetwork() {
		String url = HttpUrlTools.url + "5200001";
		TaobaoActivity page = openItem(url);
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", url);
		assertEquals(page.getString(R.string.neterror), dialogTitle());
		// Loading about:blank first lets the check below tell the dialog's reload apart from the
		// load made at startup.
		web.loadUrl("about:blank");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Dialogs are reset between cases so dialogTitle sees only the dialog of the screen just
		// opened.
		ShadowAlertDialog.reset();
		// An empty url must also open the neterror dialog.
		openItem("");
		assertEquals(page.getString(R.string.neterror), dialogTitle());

		ShadowAlertDialog.reset();
		// Offline, the dialog must show and the WebView must load nothing, leaving its last loaded
		// url null.
		setOnline(false);
		TaobaoActivity offline = openItem(url);
		assertEquals(page.getString(R.string.neterror), dialogTitle());
		assertNull(shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
