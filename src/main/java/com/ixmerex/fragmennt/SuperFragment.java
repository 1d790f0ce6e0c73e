/*
 * Shows a grid of goods, each with a current price and a struck-through original price, inside a
 * pull-to-refresh scroll view. getGoods checks the network, then a background thread refills
 * HttpUrlTools.Array_SuperGoods. That thread posts one inflated item view per good to the UI
 * thread, which adds it to the grid and recomputes the grid height. Pulling to refresh waits two
 * seconds, then a main-thread handler empties the grid and calls getGoods again; tapping the
 * network-error image retries the same way. GoodsLoadThread marks the newest load, so UI posts
 * from older loads are dropped.
 */
package com.ixmerex.fragmennt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerex.activity.JuSystem;
import com.ixmerex.activity.TaobaoActivity;
import com.ixmerex.bean.SuperGoodsBean;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.urlimageviewhelper.UrlImageViewCallback;
import com.ixmerex.urlimageviewhelper.UrlImageViewHelper;
import com.ixmerex.utils.Configure;
import com.ixmerex.utils.HttpUrlTools;
import com.ixmerex.view.DraggableGridView;
import com.ixmerex.view.mScrollView;

public class SuperFragment extends Fragment {
	private ProgressBar loading_bar;
	private ImageView networkerror;
	private mScrollView sv;
	public static SharedPreferences settingSharedPreferences;
	/**
	 * Reassigned on every getGoods call. Each load thread compares itself with this field before
	 * adding to the grid.
	 */
	private Thread GoodsLoadThread;
	private LayoutInflater inflater;
	private DraggableGridView theme_grid_view;
	private Context context;
	/**
	 * Computed with integer division as half of Configure.screenWidth minus 30: a screenWidth of
	 * 720 gives 330.
	 */
	private int mImageThumbSize;
	private String money = "";
	
	
	public SuperFragment() {
	}
	public SuperFragment(Context context){
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null)
			context = this.getActivity().getApplicationContext();
		money = getResources().getString(R.string.money);
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		settingSharedPreferences = context.getSharedPreferences("home_date", Context.MODE_PRIVATE);
		mImageThumbSize = Configure.screenWidth / 2 - 30;
		// The shared list starts empty for this fragment.
		HttpUrlTools.Array_SuperGoods.clear();
	}
	
	@SuppressWarnings("deprecation")
	private void setThemesGridViewHeight(){
		int total_height=0;
		for(int i=0;i<theme_grid_view.getChildCount();i++){
			if(i%2==0){
				View item = theme_grid_view.getChildAt(i);
				item.measure(0, 0);
				total_height+=item.getMeasuredHeight()+20;
			}
		}
		theme_grid_view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				total_height));
	}
	
	private void getGoods(){
		loading_bar.setVisibility(View.VISIBLE);
		// When offline, the error image is shown, the scroll view and the bar are hidden, and no
		// thread starts.
		if(!JuSystem.isNetworkConnected(context)){
			networkerror.setVisibility(View.VISIBLE);
			loading_bar.setVisibility(View.GONE);
			sv.setVisibility(View.GONE);
		}else{
			GoodsLoadThread = new Thread(new Runnable() {	
				@Override
				public void run() {
					// Captured so that later UI posts can tell whether this run is still the
					// newest load.
					final Thread load = Thread.currentThread();
					// Clearing and refilling under the list's lock means the item reads below,
					// which take the same lock, can't land in the middle of a refill by another
					// load thread.
					synchronized (HttpUrlTools.Array_SuperGoods) {
						HttpUrlTools.Array_SuperGoods.clear();
						HttpUrlTools.GetSuperGoodsFromDate();
					}
					try{
						// getActivity() returns null once the fragment is detached. The catch
						// swallows that exception, and the thread carries on without this UI
						// update.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(loading_bar.getVisibility()!=View.GONE){
									loading_bar.setVisibility(View.GONE);
								}
							}
						});
					}catch(Exception e){
						
					}
					
					
					// Builds at most 200 items. Reading past the end of the list throws, and the
					// catch ends the thread, so a list of 12 goods yields 12 items.
					for (int position = 0; position < 200; position++) {  
			            final RelativeLayout view = (RelativeLayout) inflater.inflate(  
			                    R.layout.item_grid_super, null);
			            
			            final SuperGoodsBean good;
						try {
							synchronized (HttpUrlTools.Array_SuperGoods) {
								good = HttpUrlTools.Array_SuperGoods.get(position);
							}
						} catch (Exception e) {
							return;
						}
			            final String img_url = good.getPic_url();
			            
			            final ImageView imageView =  (ImageView) view.findViewById(  
			                    R.id.imgSuperGoods);
			            TextView price_now = (TextView)view.findViewById(R.id.textNowPic);
			            TextView price_ori = (TextView)view.findViewById(R.id.textOriPic);
			            RelativeLayout.LayoutParams img_params = 
			            		new RelativeLayout.LayoutParams(mImageThumbSize, mImageThumbSize);
			            imageView. setLayoutParams(img_params);
			            // Prices are prefixed with the R.string.money text; the current price gets
			            // five trailing spaces.
			            price_now.setText(money + good.getNow_price()+"     ");
			            Log.i("LOG", money + good.getNow_price());
			            // setFlags replaces all paint flags with strike-through and anti-aliasing,
			            // so the original price is drawn crossed out.
			            price_ori.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			            price_ori.setText(money + good.getOrigin_price());
			            try{
			            getActivity().runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								// A newer load has emptied the grid and fills it itself.
								if (load != GoodsLoadThread)
									return;
								UrlImageViewHelper.setUrlDrawable(imageView, img_url,R.drawable.zhongjiazaotu,  new UrlImageViewCallback() {
									public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
										// Only images fetched from the network pop in, with a 300
										// ms overshoot scale from their centre; cached images
										// appear without animation.
										if (!loadedFromCache) {
												ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, 
										                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
										        scale.setDuration(300);
										        scale.setInterpolator(new OvershootInterpolator());
										        imageView.startAnimation(scale);
										    }
										}
									});
								// Each post appends one item and recomputes the height, so the
								// grid grows as items arrive.
								theme_grid_view.addView(view);
								setThemesGridViewHeight();
							}
						});
			            }catch(Exception e){
			            	
			            }
	           }  
				}
			});
			GoodsLoadThread.start();
		}
		
	}
	
	protected void OnReceiveData(String data) {
		// Empties the grid before reloading, so the new items don't follow the old ones. The
		// refresh is marked complete right away while the load continues in the background.
		theme_grid_view.removeAllViews();
		getGoods();
        sv.onRefreshComplete();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_super, container, false);
		loading_bar = (ProgressBar)v.findViewById(R.id.spuer_loading_bar);
		sv = (mScrollView)v.findViewById(R.id.spuer_scroll_view);
		networkerror = (ImageView)v.findViewById(R.id.spuer_networkerror);
		networkerror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkerror.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
				loading_bar.setVisibility(View.VISIBLE);
				theme_grid_view.removeAllViews();
				getGoods();
			}
		});
		View main_layout = LayoutInflater.from(getActivity()). 
                inflate(R.layout.super_fra_layout, null);
		
		@SuppressLint("HandlerLeak") 
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				String data = (String) message.obj;
				OnReceiveData(data);
			}
		};
		sv.setonRefreshListener(new mScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This thread only sleeps two seconds and then posts a message; the reload itself
                // happens in OnReceiveData.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message message = handler.obtainMessage(0, "new Text");
                        handler.sendMessage(message);
                    }
                });
                thread.start();
            }
        });
		
		float gallery_height = (float)Configure.screenWidth/640*240;
		RelativeLayout.LayoutParams pointer_params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				(int)gallery_height);
		pointer_params.setMargins(0,(int)gallery_height-30,0,0);
        
        //标签预览
		theme_grid_view = (DraggableGridView)main_layout.findViewById(R.id.theme_grid_View);
		// Items are added to the grid in list order, so the click position indexes
		// Array_SuperGoods directly. The detail URL is HttpUrlTools.url followed by the good's
		// num_iid.
		theme_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuperGoodsBean good = 
						HttpUrlTools.Array_SuperGoods.get(position);
				String url = HttpUrlTools.url + good.getNum_iid();
				Intent i = new Intent();
            	i.putExtra("url", url);
            	i.setClass(getActivity(), TaobaoActivity.class);
            	startActivity(i);
			}
		});
		sv.addChild(main_layout);
		sv.getView();
		// Called only after theme_grid_view is assigned, because the load's UI posts add items to
		// it.
		getGoods();
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Interrupts the load thread if it is still running when the fragment is destroyed.
		if(GoodsLoadThread!=null && GoodsLoadThread.isAlive())
			GoodsLoadThread.interrupt();
		super.onDestroy();
	}
}
