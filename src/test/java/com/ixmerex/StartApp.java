package com.ixmerex;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.shaohuobang.R;

/**
 * The app's start here: HomeAty launched as Android would, against the stand-in shop API on
 * stubs/api/data; prints the home grid as it shows it. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		HomeAty home = startHome();
		final GridView grid = (GridView) home.findViewById(R.id.jkj_spc).findViewById(R.id.gridSuper);
		// The goods load on another thread, so printing waits for a non-empty adapter.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		System.out.println(((TextView) home.findViewById(R.id.textTitle)).getText() + ": "
				+ grid.getAdapter().getCount() + " goods");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView builds every item, so all goods print, not only the visible
			// children.
			View item = grid.getAdapter().getView(i, null, grid);
			System.out.println(text(item, R.id.goodsTitle) + " | " + text(item, R.id.textZhekou) + " | "
					+ text(item, R.id.textNowPrice) + " | " + text(item, R.id.textOriginPrice));
		}
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}
}
