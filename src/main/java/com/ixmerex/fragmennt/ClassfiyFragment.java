/*
 * Shows seven category labels in a left column and, beside them, a grid of the chosen category's
 * sub-categories, fetched off the UI thread. onCreateView finds the views, wires the label, grid
 * and retry taps, and starts the first fetch. Every later fetch goes through getClassfiy, which
 * fills the shared HttpUrlTools.Array_Classfiy under a lock, copies it and posts the copy to the
 * UI thread. classfiyName is the shared state: a label tap sets it, getClassfiy reads it, and a
 * finished fetch is shown only if it still matches. getClassfiy needs onCreateView to have run,
 * because it touches views assigned there.
 */
package com.ixmerex.fragmennt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmerex.activity.ClassDetailActivity;
import com.ixmerex.activity.JuSystem;
import com.ixmerex.bean.ClassfiyBean;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.urlimageviewhelper.UrlImageViewCallback;
import com.ixmerex.urlimageviewhelper.UrlImageViewHelper;
import com.ixmerex.utils.HttpUrlTools;

import java.util.LinkedList;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class ClassfiyFragment extends Fragment {
	
	LayoutInflater cinflater;
	private Context context;
	private GridView gridClassfiy;
	
	private LinearLayout linLeft;
	// Index i names the label whose id is textID[i]. The tap handler finds the tapped label by
	// comparing its shown text with these entries and fetches that text, so the layout's label
	// texts must equal these entries.
	private String[] classfiy = { "女人街", "美容院", "男人装", "母婴坊", "零食店", "电器城",
			"居家屋" };
	// Must hold at least as many ids as classfiy has names, because both loops in onCreateView
	// index this array up to classfiy.length.
	private int[] textID = { R.id.textClassfiy1, R.id.textClassfiy2,
			R.id.textClassfiy3, R.id.textClassfiy4, R.id.textClassfiy5,
			R.id.textClassfiy6, R.id.textClassfiy7 };

	// 控件
	private TextView[] textClassfiy;
	// Holds the inflated grid layout; it is hidden with linLeft when the network is down and shown
	// again by the retry tap.
	private LinearLayout sv;
	// Each call to getClassfiy starts a new thread. Earlier threads are not stopped; they refill
	// the same shared list one at a time.
	private Thread ClassfiyThread;
	private ImageView networkerror;
	private ProgressBar loading_bar;

	// Leaves context null, so onCreate takes it from the activity.
	public ClassfiyFragment() {
	}

	// The stored context is used for the inflater, the network check and the adapter; a
	// fragment that the system recreates takes its activity.
	public ClassfiyFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null)
			context = getActivity();
		cinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts the shared list empty; each fetch clears it again under its lock before refilling
		// it.
		HttpUrlTools.Array_Classfiy.clear();

	}

	@SuppressLint("HandlerLeak")
	protected void OnReceiveData(String date) {
		getClassfiy();
	}

	@SuppressLint("HandlerLeak")
	private void getClassfiy() {
		loading_bar.setVisibility(View.VISIBLE);
		// Example: tap 美容院, then 男人装 before the first fetch ends. The first thread holds 美容院, sees
		// that classfiyName is 男人装, and leaves the grid to the second thread.
		final String name = classfiyName;
		ClassfiyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final LinkedList<ClassfiyBean> list;
				// Clear, fill and copy run under one lock so that two overlapping fetches cannot
				// mix their entries. Only the copy leaves the lock, so later fills do not touch
				// it.
				synchronized (HttpUrlTools.Array_Classfiy) {
					HttpUrlTools.Array_Classfiy.clear();
					HttpUrlTools.GetClassfiyFromDate(name);
					list = new LinkedList<ClassfiyBean>(HttpUrlTools.Array_Classfiy);
				}
				// getActivity() is null once the fragment is detached; the call then throws, the
				// catch drops the exception, and the result is never shown.
				try {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The spinner is hidden whether or not the fetch found anything.
							if (loading_bar.getVisibility() != View.GONE) {
								loading_bar.setVisibility(View.GONE);
							}

						}
					});
				} catch (Exception e) {
				}
				try {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Connectivity is checked only after the fetch has run. When offline,
							// both list areas are hidden and only the error image, which retries
							// on tap, stays visible.
							if (JuSystem.isNetworkConnected(context) == false) {
								networkerror.setVisibility(View.VISIBLE);
								loading_bar.setVisibility(View.GONE);
								sv.setVisibility(View.GONE);
								linLeft.setVisibility(View.GONE);
							} else if (name.equals(classfiyName)) {
								// The adapter gets its own copy, which a later fetch does not
								// change; a group chosen since then shows its own.
								gridClassfiy.setAdapter(new GridClassfiy(
										context, list));
							}
						}
					});
				} catch (Exception e) {
				}

			}
		});
		ClassfiyThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_classfiy, container, false);
		loading_bar = (ProgressBar) v.findViewById(R.id.loadingBar);
		linLeft = (LinearLayout) v.findViewById(R.id.linLeft);
		sv = (LinearLayout) v.findViewById(R.id.classfiy_scroll_view);
		networkerror = (ImageView) v.findViewById(R.id.netWorkerror);
		// Retry: hides the error image, shows the spinner, refetches the current group, and shows
		// both list areas again before the result arrives.
		networkerror.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				networkerror.setVisibility(View.GONE);
				loading_bar.setVisibility(View.VISIBLE);
				getClassfiy();
				sv.setVisibility(View.VISIBLE);
				linLeft.setVisibility(View.VISIBLE);

			}
		});
		// Inflated without a parent and added to sv below; the grid lives in this layout, not in
		// v.
		final View main_layout = LayoutInflater.from(
				getActivity()).inflate(R.layout.classfiy_fra_layout, null);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String date = (String) msg.obj;
				OnReceiveData(date);
			}
		};
		textClassfiy = new TextView[classfiy.length];

		// 左边文字
		for (int i = 0; i < classfiy.length; i++) {
			TextView textView = (TextView) v.findViewById(textID[i]);
			textClassfiy[i] = textView;
		}

		// Every label gets the same listener, which tells labels apart by their text, not by
		// index.
		for (int i = 0; i < classfiy.length; i++) {
			textClassfiy[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tapped label turns green on white and every other label black on
					// transparent, so only the tapped one stays highlighted.
					for (int j = 0; j < classfiy.length; j++) {
						if (((TextView) v).getText().toString()
								.equals(classfiy[j])) {
							((TextView) v).setTextColor(getResources().getColor(
									R.color.green));
							textClassfiy[j].setBackgroundColor(getResources()
									.getColor(R.color.white));
						} else {
							textClassfiy[j].setTextColor(Color.BLACK);

							textClassfiy[j].setBackgroundColor(Color.TRANSPARENT);
						}
					}

					// Must be set before getClassfiy, which fetches the group that it names.
					classfiyName = ((TextView) v).getText().toString();

					getClassfiy();
				}
			});
		}
		gridClassfiy = (GridView) main_layout.findViewById(R.id.gridClassfiy);
		gridClassfiy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassDetailActivity.class);
				// position is the grid position. It indexes the adapter's list, which holds the
				// entries that the grid is showing.
				intent.putExtra("cid", ((ClassfiyBean) parent.getItemAtPosition(position))
						.getCid());
				intent.putExtra("name", ((ClassfiyBean) parent.getItemAtPosition(position))
						.getName());
				startActivity(intent);

			}
		});
		sv.addView(main_layout);
		// First fetch, for classfiyName's starting value, classfiy[0].
		getClassfiy();
		return v;
	}

	// Base address for sub-category icons: an entry with cid 12 loads prc_ur + "12.png".
	private String prc_ur = "http://app.api.mall.example/tb99/iphone/images/cate/";
	// Field initializers run in source order, so this must stay below the declaration of classfiy,
	// which it reads.
	private String classfiyName = classfiy[0];

	// Adapter over the list it is given; the grid's item tap reads entries back through getItem.
	class GridClassfiy extends BaseAdapter {
		private LinkedList<ClassfiyBean> Array_Classfiy;

		private class ViewHolder {
			public TextView text;
			public ImageView image;
		}

		private LayoutInflater inflater;

		public GridClassfiy(Context context,
				LinkedList<ClassfiyBean> Array_Classfiy) {
			this.Array_Classfiy = Array_Classfiy;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Array_Classfiy.size();
		}

		@Override
		public Object getItem(int position) {
			return Array_Classfiy.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the item tap uses the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// Reads the list that the constructor received.
			ClassfiyBean classfiyBean = Array_Classfiy
					.get(position);
			ViewHolder holder;
			// A new row is inflated only when the grid has none to reuse. A reused row carries its
			// ViewHolder in the tag, which skips the findViewById calls.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_grid_classfiy, parent,
						false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.textClassfiy);
				holder.image = (ImageView) view.findViewById(R.id.imgClassfiy);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.text.setText(classfiyBean.getName());
			// Shows the placeholder drawable until the icon at prc_ur + cid + ".png" has loaded.
			UrlImageViewHelper.setUrlDrawable(holder.image, prc_ur
					+ classfiyBean.getCid() + ".png", R.drawable.zhongjiazaotu,
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
							// Only freshly downloaded images pop in, scaling from 0 to full size
							// about the centre over 300 ms with an overshoot. Cached images appear
							// at once, so scrolling back does not replay the animation.
							if (!loadedFromCache) {
								ScaleAnimation scale = new ScaleAnimation(0, 1,
										0, 1, ScaleAnimation.RELATIVE_TO_SELF,
										.5f, ScaleAnimation.RELATIVE_TO_SELF,
										.5f);
								scale.setDuration(300);
								scale.setInterpolator(new OvershootInterpolator());
								imageView.startAnimation(scale);
							}
						}
					});
			return view;
		}

	}

}
