package com.ixmerex;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.ixmerex.activity.ClassDetailActivity;
import com.ixmerex.activity.HomeAty;
import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.utils.HttpUrlTools;
import com.ixmerex.view.PullToRefreshView;

import java.net.ServerSocket;

public class CategoryTest extends AppTest {

	/** Opens the category tab and waits for the sub-categories of the group chosen at start. */
	private static GridView categoryGrid(HomeAty home, final int count) throws Exception {
		home.findViewById(R.id.btnClass).performClick();
		idle();
		final GridView grid = (GridView) home.findViewById(R.id.classify_spc).findViewById(R.id.gridClassfiy);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	/** The category page as the category tab opens it for the sub-category at position. */
	private static Intent openCategory(HomeAty home, GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return nextStarted(home);
	}

	@Test
	public void categoryTabLoadsAGroupsSubCategoriesAndTapOpensItsPage() throws Exception {
		HomeAty home = startHome();
		final GridView grid = categoryGrid(home, 3);
		String[] groups = { "女人街", "美容院", "男人装", "母婴坊", "零食店", "电器城", "居家屋" };
		int[] ids = { R.id.textClassfiy1, R.id.textClassfiy2, R.id.textClassfiy3, R.id.textClassfiy4,
				R.id.textClassfiy5, R.id.textClassfiy6, R.id.textClassfiy7 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(groups[i], ((TextView) home.findViewById(ids[i])).getText().toString());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("连衣裙", ((TextView) first.findViewById(R.id.textClassfiy)).getText().toString());
		final ImageView image = (ImageView) first.findViewById(R.id.imgClassfiy);
		waitFor(() -> loaded(image));

		TextView beauty = (TextView) home.findViewById(R.id.textClassfiy2);
		beauty.performClick();
		assertEquals(home.getResources().getColor(R.color.green), beauty.getCurrentTextColor());
		waitFor(() -> "面膜".equals(((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.textClassfiy)).getText().toString()));
		Intent page = openCategory(home, grid, 1);
		assertEquals(ClassDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("202", page.getStringExtra("cid"));
		assertEquals("洁面", page.getStringExtra("name"));

		// A tap on the grid while the next group loads opens the sub-category that it shows.
		home.findViewById(R.id.textClassfiy3).performClick();
		Thread.sleep(300);
		assertEquals("202", openCategory(home, grid, 1).getStringExtra("cid"));

		// Groups chosen quickly one after another: the grid ends with the last one's alone.
		for (int round = 0; round < 5; round++) {
			for (int id : ids)
				home.findViewById(id).performClick();
			waitFor(() -> "收纳".equals(((TextView) grid.getAdapter().getView(0, null, grid)
					.findViewById(R.id.textClassfiy)).getText().toString()));
			Thread.sleep(300);
			idle();
			assertEquals(3, grid.getAdapter().getCount());
			assertEquals("703", openCategory(home, grid, 2).getStringExtra("cid"));
		}
	}

	@Test
	public void categoryPagePagesByFooterPullAndCloses() throws Exception {
		HomeAty home = startHome();
		Intent intent = openCategory(home, categoryGrid(home, 3), 0);
		ClassDetailActivity page = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
		assertEquals("连衣裙", ((TextView) page.findViewById(R.id.class_title)).getText().toString());
		final ListView list = (ListView) page.findViewById(R.id.class_grid_View);
		PullToRefreshView pull = (PullToRefreshView) page.findViewById(R.id.class_pull_refresh_view);
		waitFor(() -> list.getAdapter().getCount() == 15);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("￥19.5", ((TextView) row.findViewById(R.id.txt_1_1)).getText().toString());
		assertEquals("￥39.0", ((TextView) row.findViewById(R.id.txt_2_1)).getText().toString());
		assertEquals("￥21.8", ((TextView) row.findViewById(R.id.txt_11_2)).getText().toString());

		// Pulling up in the middle of the list scrolls it.
		drag(pull, 300, 20);
		idle();
		assertEquals(15, list.getAdapter().getCount());

		// At its end the footer loads the next page; with the shop out of reach the reply is
		// empty and the rows stay as they were.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		useShop(closed.getLocalPort());
		list.setSelection(14);
		waitFor(() -> list.getLastVisiblePosition() == 14);
		drag(pull, 300, 20);
		TextView footer = (TextView) pull.findViewById(R.id.pull_to_load_text);
		assertEquals(page.getString(R.string.pull_to_refresh_footer_refreshing_label), footer.getText().toString());
		waitFor(() -> page.findViewById(R.id.class_loading_bar).getVisibility() == View.GONE
				&& footer.getText().toString().equals(page.getString(R.string.pull_to_refresh_footer_pull_label)));
		assertEquals(15, list.getAdapter().getCount());

		// Once the shop answers again, the same pull loads the page that failed: 3 goods, of
		// which the odd last one is not shown.
		pointAtShop();
		drag(pull, 300, 20);
		waitFor(() -> list.getAdapter().getCount() == 16);
		assertEquals(page.getString(R.string.pull_to_refresh_footer_pull_label), footer.getText().toString());

		// Pulling down at the top reloads the first page, with the loading bar.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		drag(pull, 20, 300);
		assertEquals(View.VISIBLE, page.findViewById(R.id.class_loading_bar).getVisibility());
		waitFor(() -> page.findViewById(R.id.class_loading_bar).getVisibility() == View.GONE);
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("￥19.5", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_1_1)).getText().toString());

		row.findViewById(R.id.img1_2).performClick();
		Intent item = nextStarted(page);
		assertEquals(TaobaoActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(HttpUrlTools.url + "5200002", item.getStringExtra("url"));

		page.findViewById(R.id.class_back).performClick();
		assertTrue(page.isFinishing());
		waitFor(() -> HttpUrlTools.Array_Cats.isEmpty());
	}

	private static Bitmap shown(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_1)).getDrawable()).getBitmap();
	}

	@Test
	public void aBitmapThatComesLateForAReusedRowIsNotSetOnIt() throws Exception {
		HomeAty home = startHome();
		// The test data's goods, whose pictures nothing has fetched yet, from here on.
		useShop(startShop("src/test/data"));
		Intent intent = openCategory(home, categoryGrid(home, 1), 0);
		// Created but not shown yet, so the list binds no rows of its own.
		ActivityController<ClassDetailActivity> controller = Robolectric.buildActivity(ClassDetailActivity.class, intent);
		ClassDetailActivity page = controller.create().start().resume().get();
		final ListView list = (ListView) page.findViewById(R.id.class_grid_View);
		waitFor(() -> list.getAdapter().getCount() == 2);
		final Adapter adapter = list.getAdapter();
		final View second = adapter.getView(1, null, list);
		waitFor(() -> loaded((ImageView) second.findViewById(R.id.img_1)));

		View row = adapter.getView(0, null, list);
		assertFalse(loaded((ImageView) row.findViewById(R.id.img_1)));
		adapter.getView(1, row, list);
		assertSame(shown(second), shown(row));
		final View first = adapter.getView(0, null, list);
		waitFor(() -> loaded((ImageView) first.findViewById(R.id.img_1)));
		Thread.sleep(300);
		idle();
		assertNotSame(shown(first), shown(row));
		assertSame(shown(second), shown(row));
		controller.pause().stop().destroy();
	}
}
