/*
 * Shows a grid of goods read from the shared list HttpUrlTools.Array_HomeGoods and opens the
 * tapped item's page in TaobaoActivity. onCreateView builds the views, wires the retry and item
 * taps, and calls getSuper. getSuper checks the network first; when online it refills the shared
 * list on a background thread, then hides the spinner on the UI thread and sets an adapter that
 * wraps that same list. The adapter and the item tap both read the shared list directly, so the
 * grid shows whatever the list holds when a row is drawn. getSuper needs onCreateView to have run,
 * because it uses views set there.
 */
package com.ixmerex.fragmennt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerex.activity.JuSystem;
import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.bean.HomeGoodsBean;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.urlimageviewhelper.UrlImageViewCallback;
import com.ixmerex.urlimageviewhelper.UrlImageViewHelper;
import com.ixmerex.utils.Configure;
import com.ixmerex.utils.HttpUrlTools;

import java.util.LinkedList;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class HomeFragment extends Fragment {

	private GridView gridClassfiy;
	private LinearLayout sv;
	private ImageView networkerror;
	// Side in pixels of each square thumbnail: half the screen width less 30, so a 720-pixel-wide
	// screen gives 330.
	private int mImageThumbSize;

	public HomeFragment() {
	}

	public HomeFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here when the no-argument constructor was used; getSuper and the adapter both need
		// it.
		if (context == null)
			context = getActivity();
		HttpUrlTools.Array_HomeGoods.clear();
		// Configure.screenWidth must already hold the width when this runs, because the size is
		// computed only once, here.
		mImageThumbSize = Configure.screenWidth / 2 - 30;
	}

	private ProgressBar pbarSuper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.superfragment, container, false);
		pbarSuper = (ProgressBar) v.findViewById(R.id.pbarSuper);
		sv = (LinearLayout) v.findViewById(R.id.super_scroll_view);
		networkerror = (ImageView) v.findViewById(R.id.imgNWE);
		// Retry: hides the error image, shows the list and calls getSuper, which checks the
		// network again and may show the image once more.
		networkerror.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				networkerror.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
				getSuper();

			}
		});
		// Inflated without a parent and added to sv below; the grid sits in this layout.
		final View main_layout = LayoutInflater
				.from(getActivity()).inflate(R.layout.super_item, null);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String date = (String) msg.obj;
				OnReceiveData(date);
			}
		};

		gridClassfiy = (GridView) main_layout.findViewById(R.id.gridSuper);
		gridClassfiy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes the shared list, the same one the adapter shows. num_iid is
				// appended unencoded to HttpUrlTools.url to form the address passed as "url".
				HomeGoodsBean goods = HttpUrlTools.Array_HomeGoods.get(position);
				String url = HttpUrlTools.url + goods.getNum_iid();
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(getActivity(), TaobaoActivity.class);
				startActivity(intent);

			}

		});
		sv.addView(main_layout);
		getSuper();

		return v;
	}

	// Shows the spinner first; when offline it is hidden again at once and the error image
	// replaces the list.
	private void getSuper() {
		pbarSuper.setVisibility(View.VISIBLE);
		if (!JuSystem.isNetworkConnected(context)) {
			networkerror.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			pbarSuper.setVisibility(View.GONE);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The list is cleared before it is filled, so entries from an earlier fetch
					// are not kept.
					HttpUrlTools.Array_HomeGoods.clear();
					HttpUrlTools.GetHomeGoodsFromDate();
					// getActivity() is null once the fragment is detached; the call then throws
					// and the catch drops the update.
					try {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pbarSuper.getVisibility() != View.GONE) {
									pbarSuper.setVisibility(View.GONE);
								}
							}
						});

					} catch (Exception e) {
					}
					try {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A new adapter for each fetch, given the shared list itself
								// rather than a copy.
								gridClassfiy.setAdapter(new GridClassfiy(
										context,
										HttpUrlTools.Array_HomeGoods));
							}
						});

					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	private Context context;

	// The string is not read, so any call just runs getSuper again.
	protected void OnReceiveData(String date) {
		getSuper();
	}

	class GridClassfiy extends BaseAdapter {
		private LinkedList<HomeGoodsBean> Array_HomeGoods;

		private LayoutInflater inflater;

		public GridClassfiy(Context context,
				LinkedList<HomeGoodsBean> Array_HomeGoods) {
			this.Array_HomeGoods = Array_HomeGoods;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Array_HomeGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return Array_HomeGoods.get(position);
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
			HomeGoodsBean good = Array_HomeGoods.get(position);
			ViewHolder holder;
			// A row is inflated only when there is none to reuse; a reused row brings its
			// ViewHolder in the tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_grid_home, parent, false);
				holder = new ViewHolder();
				holder.textNow = (TextView) view.findViewById(R.id.textNowPrice);
				holder.textOri = (TextView) view
						.findViewById(R.id.textOriginPrice);
				holder.image = (ImageView) view.findViewById(R.id.imgGoods);
				holder.textZhekou = (TextView) view.findViewById(R.id.textZhekou);
				holder.goodsTitle = (TextView) view.findViewById(R.id.goodsTitle);
				holder.linHome= (LinearLayout) view.findViewById(R.id.linHome);
				holder.linImage = (LinearLayout) view.findViewById(R.id.linImage);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Sizes are set on every bind, so reused rows get them too. With mImageThumbSize 330,
			// the image is 330 by 330, the title is 330 wide under it, linHome is 330 wide under
			// the title, and linImage is 330/2 - 10 = 155 wide by 330 high.
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
					mImageThumbSize, mImageThumbSize);
			RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(
					mImageThumbSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams lin_params = new RelativeLayout.LayoutParams(
					mImageThumbSize, mImageThumbSize);
			LinearLayout.LayoutParams lin_params1 = new LinearLayout.LayoutParams(
					mImageThumbSize/2-10, mImageThumbSize);
			text_params.addRule(RelativeLayout.BELOW, holder.image.getId());
			lin_params.addRule(RelativeLayout.BELOW, holder.goodsTitle.getId());
			holder.image.setLayoutParams(img_params);
			holder.goodsTitle.setText(good.getTitle());
			// Replaces the height given above, so linHome is 50 pixels tall whatever the thumbnail
			// size.
			lin_params.height = 50;
			holder.linHome.setLayoutParams(lin_params);
			holder.linImage.setLayoutParams(lin_params1);
			holder.goodsTitle.setLayoutParams(text_params);
			holder.textZhekou.setText(good.getDiscount()+" 折");
			// A null price prints as the text "null", because string concatenation converts null
			// that way.
			holder.textNow.setText(getResources().getText(R.string.money)+good.getNow_price());
			holder.textOri.setText(getResources().getText(R.string.money)+good.getOrigin_price());

			// setFlags replaces the paint's flags with strike-through plus anti-aliasing, which
			// draws the original price crossed out.
			holder.textOri.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线
			// The placeholder drawable shows until pic_url loads. As in the category grid, only
			// fresh downloads pop in with the 300 ms overshoot scale.
			UrlImageViewHelper.setUrlDrawable(holder.image,
					good.getPic_url(), R.drawable.zhongjiazaotu,
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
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

		/**
		 * Caches a row's child views so that a reused row skips findViewById.
		 */
		private class ViewHolder {
			public TextView textNow, textOri;
			TextView textZhekou, goodsTitle;
			public ImageView image;
			LinearLayout linImage,linHome;
		}

	}

}
