package com.ixmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lays its children out in two columns, rows one under another with 20 px between them. A tap on
 * a child is passed on with the child's index; children are not rearranged.
 */
public class DraggableGridView extends ViewGroup {
	private static final int COLUMNS = 2;
	private static final int ROW_GAP = 20;
	private AdapterView.OnItemClickListener onItemClickListener;

	public DraggableGridView(Context context) {
		super(context);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = indexOfChild(v);
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(null, v, position, position);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = 0;
		for (int i = 0; i < getChildCount(); i += COLUMNS)
			height += rowHeight(i) + ROW_GAP;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/** The tallest measured child of the row that starts at child i. */
	private int rowHeight(int i) {
		int height = 0;
		for (int j = i; j < Math.min(i + COLUMNS, getChildCount()); j++)
			height = Math.max(height, getChildAt(j).getMeasuredHeight());
		return height;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = (r - l) / COLUMNS;
		int top = 0;
		for (int i = 0; i < getChildCount(); i += COLUMNS) {
			for (int j = i; j < Math.min(i + COLUMNS, getChildCount()); j++) {
				View child = getChildAt(j);
				int left = (j - i) * columnWidth;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			top += rowHeight(i) + ROW_GAP;
		}
	}
}
