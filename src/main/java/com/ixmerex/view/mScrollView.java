package com.ixmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmerex.shaohuobang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ScrollView with a pull-down refresh header: its one inner vertical layout holds the header
 * (hidden by a negative top padding) and the views given to addChild.
 */
public class mScrollView extends ScrollView {
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** The header moves by a third of the drag. */
	private static final int RATIO = 3;

	private LinearLayout innerLayout;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int startY = -1;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public mScrollView(Context context) {
		super(context);
		init(context);
	}

	public mScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scrollview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		View content = headView.findViewById(R.id.head_contentLayout);
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = content.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		innerLayout.addView(headView);
		addView(innerLayout);
	}

	/** Adds a view below the header. */
	public void addChild(View child) {
		innerLayout.addView(child);
	}

	/** The inner layout that holds the header and the added views. */
	public View getView() {
		return innerLayout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getScrollY() == 0 ? y : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1 && getScrollY() == 0)
				startY = y;
			if (startY != -1 && state != REFRESHING && y > startY) {
				int padding = (y - startY) / RATIO - headContentHeight;
				setState(padding >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				headView.setPadding(0, padding, 0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				headView.setPadding(0, 0, 0, 0);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setImageResource(state == RELEASE_TO_REFRESH ? R.drawable.up : R.drawable.down);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Hides the header and shows the time of this update. */
	public void onRefreshComplete() {
		setState(DONE);
		headView.setPadding(0, -headContentHeight, 0, 0);
		lastUpdatedTextView.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
