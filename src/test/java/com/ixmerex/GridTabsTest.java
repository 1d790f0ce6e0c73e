/*
 * Checks the goods grids on HomeAty's home and super tabs. The tests cover what an item view
 * shows, that a tapped item starts TaobaoActivity with that item's url, and that an offline tab
 * shows an error view whose tap reloads the grid once the network is back. They also check how
 * UrlImageViewHelper hands out pictures. Each test starts the home screen through the AppTest
 * helpers and mostly reads the grid's adapter directly, building item views with getView instead
 * of taking the laid-out cells.
 */
package com.ixmerex;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.urlimageviewhelper.UrlImageViewHelper;
import com.ixmerex.utils.HttpUrlTools;

public class GridTabsTest extends AppTest {

	@Test
	public void homeGridShowsServedGoodsAndTapOpensItsPage() throws Exception {
		HomeAty home = startHome();
		final View tab = home.findViewById(R.id.jkj_spc);
		final GridView grid = (GridView) tab.findViewById(R.id.gridSuper);
		// Reading item 0 before the adapter reports all 47 goods could see an empty or partial
		// list.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 47);
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("夏季新款雪纺连衣裙 1号", ((TextView) item.findViewById(R.id.goodsTitle)).getText().toString());
		// The discount label agrees with the two prices below: 19.5 / 39.0 × 10 = 5.0, shown with
		// one decimal.
		assertEquals("5.0 折", ((TextView) item.findViewById(R.id.textZhekou)).getText().toString());
		assertEquals("￥19.5", ((TextView) item.findViewById(R.id.textNowPrice)).getText().toString());
		TextView origin = (TextView) item.findViewById(R.id.textOriginPrice);
		assertEquals("￥39.0", origin.getText().toString());
		// The original price must be drawn struck through; masking the paint flags tests that one
		// bit, so other flags on the view don't matter.
		assertTrue((origin.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		final ImageView image = (ImageView) item.findViewById(R.id.imgGoods);
		waitFor(() -> loaded(image));

		// The click goes through the grid's item click listener with position 0 and id 0, and the
		// started Intent is read back from the home activity.
		grid.performItemClick(item, 0, 0);
		Intent page = nextStarted(home);
		assertEquals(TaobaoActivity.class.getName(), page.getComponent().getClassName());
		// The url extra is HttpUrlTools.url followed by the item's number, here 5200001.
		assertEquals(HttpUrlTools.url + "5200001", page.getStringExtra("url"));
	}

	/**
	 * The tab is switched first, and idle is called before the lookup so the work the click queued
	 * has run.
	 */
	private static GridView superGrid(HomeAty home) {
		home.findViewById(R.id.btnSuper).performClick();
		idle();
		// The super tab reuses the id gridSuper, so the lookup starts from super_spc; a search
		// from the activity root could return the home tab's grid.
		return (GridView) home.findViewById(R.id.super_spc).findViewById(R.id.gridSuper);
	}

	@Test
	public void superGridShowsCheapGoodsAndTapOpensItsPage() throws Exception {
		HomeAty home = startHome();
		final GridView grid = superGrid(home);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		View item = grid.getAdapter().getView(1, null, grid);
		// This grid's item layout uses textNowPic and textOriPic, not the home grid's price ids.
		assertEquals("￥9.9", ((TextView) item.findViewById(R.id.textNowPic)).getText().toString());
		assertEquals("￥29.9", ((TextView) item.findViewById(R.id.textOriPic)).getText().toString());
		grid.performItemClick(item, 1, 0);
		assertEquals(HttpUrlTools.url + "5200035", nextStarted(home).getStringExtra("url"));
	}

	@Test
	public void offlineTabsShowTheErrorImageAndATapRetries() throws Exception {
		// Going offline before the home screen starts makes every tab's first load run without a
		// network.
		setOnline(false);
		HomeAty home = startHome();
		// Clicking the class and super tabs creates them, so their loads run offline too; the home
		// tab is open from the start.
		home.findViewById(R.id.btnClass).performClick();
		home.findViewById(R.id.btnSuper).performClick();
		idle();
		// Each row holds a tab's container, its error view and its grid; the home and super tabs
		// share imgNWE and gridSuper, so every lookup starts from the container.
		int[][] tabs = { { R.id.jkj_spc, R.id.imgNWE, R.id.gridSuper },
				{ R.id.classify_spc, R.id.netWorkerror, R.id.gridClassfiy },
				{ R.id.super_spc, R.id.imgNWE, R.id.gridSuper } };
		for (int[] tab : tabs) {
			final View error = home.findViewById(tab[0]).findViewById(tab[1]);
			waitFor(() -> error.getVisibility() == View.VISIBLE);
		}
		// Back online, a tap on each error view must fill that tab's grid and set the error view
		// to GONE, not merely INVISIBLE.
		setOnline(true);
		for (int[] tab : tabs) {
			home.findViewById(tab[0]).findViewById(tab[1]).performClick();
			final GridView grid = (GridView) home.findViewById(tab[0]).findViewById(tab[2]);
			waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
			assertEquals(View.GONE, home.findViewById(tab[0]).findViewById(tab[1]).getVisibility());
		}
	}

	@Test
	public void aCachedImageShowsAtOnceWithoutAnimation() throws Exception {
		final GridView grid = superGrid(startHome());
		// The first laid-out cell's picture must have loaded before a second view for the same
		// position is built.
		waitFor(() -> grid.getChildCount() > 0 && loaded((ImageView) grid.getChildAt(0).findViewById(R.id.imgSuperGoods)));
		ImageView shown = (ImageView) grid.getChildAt(0).findViewById(R.id.imgSuperGoods);

		// A fresh view for position 0 asks for the same url, which must now come from the cache.
		ImageView again = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgSuperGoods);
		// assertSame needs the very same Bitmap object, so a decoded copy fails; a null animation
		// shows the picture was set without a fade.
		assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(), ((BitmapDrawable) again.getDrawable()).getBitmap());
		assertNull(again.getAnimation());
	}

	@Test
	public void viewsAskingForOneNewUrlAtOnceEachShowTheServedPicture() throws Exception {
		// The downloads race, so one round seldom shows a fault; forty rounds show it in most runs.
		for (int round = 0; round < 40; round++) {
			// The stand-in answers for any host, so a new host is a url that nothing has fetched.
			String url = "http://img" + System.nanoTime() + ".example/cate/101.png";
			// The three views ask for the same url one after another, before the test waits on any
			// of them.
			ImageView[] views = new ImageView[3];
			for (int i = 0; i < views.length; i++) {
				views[i] = new ImageView(RuntimeEnvironment.getApplication());
				UrlImageViewHelper.setUrlDrawable(views[i], url, R.drawable.zhongjiazaotu, null);
			}
			for (final ImageView view : views) {
				waitFor(() -> loaded(view));
				// Each view must end with the served picture, 32 pixels wide, not keep the
				// zhongjiazaotu drawable it started with.
				assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
			}
		}
	}
}
