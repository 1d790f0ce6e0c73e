/*
 * Hosts SuperFragment in a bare FragmentActivity and checks its cheap-goods grid, a tap on a cell,
 * pull-to-refresh on its scroll view, and a pull made while the first load is still waiting. Both
 * tests call startHome before building the host activity.
 */
package com.ixmerex;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.fragmennt.SuperFragment;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.utils.HttpUrlTools;
import com.ixmerex.view.DraggableGridView;
import com.ixmerex.view.mScrollView;

import java.net.ServerSocket;
import java.net.Socket;

/** SuperFragment, which nothing in the app adds, in an activity that adds it. */
public class SuperFragmentTest extends AppTest {

	@Test
	public void superFragmentListsCheapGoodsOpensATappedOneAndRefreshesOnPull() throws Exception {
		startHome();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SuperFragment(host)).commit();
		idle();
		final DraggableGridView grid = (DraggableGridView) host.findViewById(R.id.theme_grid_View);
		// The goods are counted as the DraggableGridView's children, and the loading bar must be
		// GONE once all 5 are there.
		waitFor(() -> grid.getChildCount() == 5);
		assertEquals(host.findViewById(R.id.spuer_loading_bar).getVisibility(), View.GONE);
		// The now-price text must match exactly, five trailing spaces included.
		assertEquals("￥9.9     ", ((TextView) grid.getChildAt(1).findViewById(R.id.textNowPic)).getText().toString());

		grid.getChildAt(1).performClick();
		Intent item = nextStarted(host);
		assertEquals(TaobaoActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(HttpUrlTools.url + "5200035", item.getStringExtra("url"));

		final mScrollView scroll = (mScrollView) host.findViewById(R.id.spuer_scroll_view);
		final TextView tips = (TextView) scroll.findViewById(R.id.head_tipsTextView);
		// After a drag from 10 to 600 the header's tips must show the refreshing label.
		drag(scroll, 10, 600);
		assertEquals(host.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
		final TextView updated = (TextView) scroll.findViewById(R.id.head_lastUpdatedTextView);
		// The refresh counts as done once the last-updated text is filled and the grid again holds
		// 5 goods; the tips then return to the pull label.
		waitFor(() -> updated.getText().length() > 0 && grid.getChildCount() == 5);
		assertEquals(host.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
	}

	@Test
	public void aPullWhileTheFirstLoadWaitsShowsTheGoodsOnceAndTheScreenComesBackAfterRecreation() throws Exception {
		startHome();
		// A socket that accepts connections but never answers holds the first load open.
		ServerSocket slowShop = new ServerSocket(0);
		useShop(slowShop.getLocalPort());
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		final FragmentActivity host = controller.get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SuperFragment(host)).commit();
		idle();
		// accept blocks until the first load connects; pointAtShop is called only after that, so
		// this one load alone stays on the silent socket.
		Socket firstLoad = slowShop.accept();
		pointAtShop();
		mScrollView scroll = (mScrollView) host.findViewById(R.id.spuer_scroll_view);
		drag(scroll, 10, 600);
		final TextView updated = (TextView) scroll.findViewById(R.id.head_lastUpdatedTextView);
		waitFor(() -> updated.getText().length() > 0);
		// The first load is ended only after the pull has filled the last-updated text.
		firstLoad.close();
		slowShop.close();
		final DraggableGridView grid = (DraggableGridView) host.findViewById(R.id.theme_grid_View);
		waitFor(() -> grid.getChildCount() >= 5);
		// The sleep and idle give any late result of the first load time to arrive; the grid must
		// still hold exactly 5 goods, not a second set.
		Thread.sleep(500);
		idle();
		assertEquals(5, grid.getChildCount());

		// After recreation the new host's grid must fill with 5 goods again.
		final FragmentActivity again = controller.recreate().get();
		waitFor(() -> ((DraggableGridView) again.findViewById(R.id.theme_grid_View)).getChildCount() == 5);
	}
}
