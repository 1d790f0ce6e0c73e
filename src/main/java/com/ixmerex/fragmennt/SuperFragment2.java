/*
 * Shows the shared goods list in a GridView through an adapter. getSuper checks the network, then
 * a background thread refills HttpUrlTools.Array_SuperGoods. On the UI thread it hides the
 * progress bar and sets a new GridClassfiy adapter over that list. Tapping the network-error image
 * retries the load, and tapping an item opens TaobaoActivity with a URL built from that good's id.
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
import android.widget.TextView;

import com.ixmerex.activity.JuSystem;
import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.bean.SuperGoodsBean;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.urlimageviewhelper.UrlImageViewCallback;
import com.ixmerex.urlimageviewhelper.UrlImageViewHelper;
import com.ixmerex.utils.HttpUrlTools;

import java.util.LinkedList;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class SuperFragment2 extends Fragment {
	private LinearLayout sv;
	private ImageView networkerror;
	private GridView gridClassfiy;
	private ProgressBar pbarSuper;
	private Context context;
	
	
	public SuperFragment2() {
	}

	public SuperFragment2(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null)
			context = getActivity();
		// The shared list starts empty for this fragment.
		HttpUrlTools.Array_SuperGoods.clear();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.superfragment, container,
				false);
		pbarSuper = (ProgressBar)v.findViewById(R.id.pbarSuper);
		sv = (LinearLayout)v.findViewById(R.id.super_scroll_view);
		networkerror = (ImageView)v.findViewById(R.id.imgNWE);
		networkerror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkerror.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
				getSuper();
			}
		});
		LinearLayout main_layout = (LinearLayout) LayoutInflater.from(getActivity()). 
                inflate(R.layout.super_item, null);
		
		@SuppressWarnings("unused")
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				String data = (String) message.obj;
				OnReceiveData(data);
			}
		};
		
		gridClassfiy = (GridView)main_layout.findViewById(R.id.gridSuper);
		gridClassfiy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter reads the same list in the same order, so position indexes
				// Array_SuperGoods directly. The URL is HttpUrlTools.url followed by the good's
				// num_iid.
				SuperGoodsBean good = HttpUrlTools.Array_SuperGoods.get(position);
				String url = HttpUrlTools.url + good.getNum_iid();
				Intent i = new Intent();
        		i.putExtra("url", url);
        		i.setClass(getActivity(), TaobaoActivity.class);
        		startActivity(i);
			}
		});
		sv.addView(main_layout);
		// Called only after gridClassfiy is assigned, because the load thread sets its adapter.
		getSuper();
		return v;
	}

	
	// Adapts a list of goods to grid cells. It keeps the list reference it was given, so it shows
	// whatever that list holds each time the grid asks for items.
	class GridClassfiy extends BaseAdapter
	{
		private LayoutInflater inflater;
		private LinkedList<SuperGoodsBean> array_SuperGoods;
		public GridClassfiy(Context context,LinkedList<SuperGoodsBean> array_SuperGoods)
		{
			this.array_SuperGoods = array_SuperGoods;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return array_SuperGoods.size();
		}
		@Override
		public Object getItem(int position) {
			return array_SuperGoods.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuperGoodsBean superGoodsBean = array_SuperGoods.get(position);;
			ViewHolder views = null;
			if (convertView == null) {
			convertView = inflater.inflate(
			R.layout.item_grid_super, parent, false);
			views = new ViewHolder();
			 views.textNow = (TextView) convertView.findViewById(R.id.textNowPic);
			 views.textOri = (TextView) convertView.findViewById(R.id.textOriPic);
			 views.image = (ImageView) convertView.findViewById(R.id.imgSuperGoods);
			 convertView.setTag(views);
			}
			else
			{
				views = (ViewHolder) convertView.getTag();
			}
			// Both prices are prefixed with the R.string.money text.
			views.textNow.setText(getResources().getText(R.string.money) + superGoodsBean.getNow_price());
			views.textOri.setText(getResources().getText(R.string.money) + superGoodsBean.getOrigin_price());
			// setFlags replaces all paint flags with strike-through and anti-aliasing, so the
			// original price is drawn crossed out.
			views.textOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			UrlImageViewHelper.setUrlDrawable(views.image, superGoodsBean.getPic_url(),
					R.drawable.zhongjiazaotu,  new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageView,
						Bitmap loadedBitmap, String url, boolean loadedFromCache) {
					// Only images fetched from the network pop in, with a 300 ms overshoot scale
					// from their centre; cached images appear without animation.
					if (!loadedFromCache) {
						ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, 
				                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				        scale.setDuration(300);
				        scale.setInterpolator(new OvershootInterpolator());
				        imageView.startAnimation(scale);
				   	    }
					}
				});
			return convertView;
		}

		private class ViewHolder {
			public TextView textNow;
			public TextView textOri;
			public ImageView image;
			}
	}
	
	
	
	// When offline, the error image is shown and the list and bar are hidden. Otherwise a thread
	// clears and refills the list, then posts two UI steps. Each post sits in a try because
	// getActivity() returns null once the fragment is detached.
	private void getSuper(){
		pbarSuper.setVisibility(View.VISIBLE);
		if(!JuSystem.isNetworkConnected(context)){
			networkerror.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			pbarSuper.setVisibility(View.GONE);
		}else{
			new Thread(new Runnable() {	
				@Override
				public void run() {
					HttpUrlTools.Array_SuperGoods.clear();
					HttpUrlTools.GetSuperGoodsFromDate();
					try{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(pbarSuper.getVisibility()!=View.GONE){
									pbarSuper.setVisibility(View.GONE);
								}
							}
						});
					}catch(Exception e){
						
					}
					
					try{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A fresh adapter is created for each load and reads the refilled
								// shared list directly.
								gridClassfiy.setAdapter(new GridClassfiy(context, HttpUrlTools.Array_SuperGoods));
							}
						});
					  }catch(Exception e){}	
				}
			}).start();
		}
	}
	
	// A received message simply reruns the whole load through getSuper.
	protected void OnReceiveData(String data) {
		getSuper();
    }
}
