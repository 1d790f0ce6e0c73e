/*
 * Shows the goods of one category, whose cid and title come from the starting Intent, as a list of
 * paired cells with prices and pictures. Goods are fetched on a background thread into the shared
 * list HttpUrlTools.Array_Cats. The adapter's row count is moved up to that list's size on the UI
 * thread once each fetch returns. The footer of the pull view fetches the next page, and the
 * header clears everything and starts over; isloading guards both. Tapping a picture opens
 * TaobaoActivity with the item's link, and leaving by the back arrow, the back key or destruction
 * empties the shared list.
 */
package com.ixmerex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmerex.bean.CatBean;
import com.ixmerex.shaohuobang.R;
import com.ixmerex.urlimageviewhelper.UrlImageViewCallback;
import com.ixmerex.urlimageviewhelper.UrlImageViewHelper;
import com.ixmerex.utils.Configure;
import com.ixmerex.utils.HttpUrlTools;
import com.ixmerex.view.PullToRefreshView;

@SuppressLint("UseValueOf")
public class ClassDetailActivity extends Activity {
	private GridViewAdapter gridViewAdapter;
	private boolean instanceStateSaved;
	private ImageView class_back;
	private TextView class_title;
	private ProgressBar class_loading_bar;
	private SharedPreferences settingSharedPreferences;
	private RelativeLayout.LayoutParams params;
	private ListView class_grid_View;
	private PullToRefreshView class_pull_refresh_view;
	private LayoutInflater inflater;
	private int mImageThumbSize;
	private String cid;
	/**
	 * Offset sent with the next fetch; the header refresh sets it back to 0.
	 */
	int count=0;
	/**
	 * True from the start of LoadGoods until its results are shown; both pull listeners skip new
	 * loads while it is set.
	 */
	private boolean isloading=false;
	/**
	 * Link prefix read once when the activity is built; an item's id is appended to it to form the
	 * page opened on tap.
	 */
	private String oldURL=HttpUrlTools.url;
	/**
	 * Currency text from resources, put before every price.
	 */
	private String money="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		setContentView(R.layout.activity_class_detail);
		// Side of each square product picture in pixels: half the screen width less 30, so a
		// Configure.screenWidth of 720 gives 330.
		mImageThumbSize = Configure.screenWidth/2-30;
		gridViewAdapter = new GridViewAdapter();
		settingSharedPreferences=getSharedPreferences("home_date", MODE_PRIVATE);
		// Side size for the similar images saved under similar_width; 0, the default when nothing
		// is stored, leaves params null, so getView keeps the layout's own size for them.
		int similar_size = settingSharedPreferences.getInt("similar_width", 0);
		int similar_size_offset=(int)getResources().getDimension(R.dimen.similar_size_offset);
		if(similar_size!=0){
			params=new RelativeLayout.LayoutParams(similar_size,similar_size);	
			// The top margin is half of similar_size_offset, so an offset of 20 px gives 10 px.
			params.setMargins(0, similar_size_offset/2, 0, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		money=getResources().getString(R.string.money);
		Intent intent=getIntent();
		cid=intent.getStringExtra("cid");
		String name=intent.getStringExtra("name");
		this.initView(name);
		// Mark 2 is the first load, the only one for which LoadGoods itself shows the progress
		// bar.
		this.LoadGoods(2,false);
	}

	private void initView(String name) {
		class_loading_bar=(ProgressBar)findViewById(R.id.class_loading_bar);
		class_grid_View=(ListView)findViewById(R.id.class_grid_View);
		class_grid_View.setAdapter(gridViewAdapter);
		class_pull_refresh_view=(PullToRefreshView)findViewById(R.id.class_pull_refresh_view);
		class_title=(TextView)this.findViewById(R.id.class_title);
		class_title.setText(name);
		class_back=(ImageView)this.findViewById(R.id.class_back);
		// Closes with the main_in and out transition; emptying Array_Cats here means a later visit
		// does not start with this category's goods.
		class_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClassDetailActivity.this.finish();
				ClassDetailActivity.this.overridePendingTransition(R.anim.main_in, R.anim.out);
				new Thread(new Runnable() {									//退出时,清空缓存表
					@Override
					public void run() {
						HttpUrlTools.Array_Cats.clear();
					}
				}).start();
			}
		});
		// Load-more at the bottom: mark 3 fetches at the current offset, and the list then shows
		// every pair in Array_Cats, the new ones below the old.
		class_pull_refresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView view) {
				if(!isloading){
					ClassDetailActivity.this.LoadGoods(3,true);
				}
			}
		});
		class_pull_refresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					public void onHeaderRefresh(PullToRefreshView view) {
						// As for the footer, a load under way is left to end alone.
						if(isloading)
							return;
						ClassDetailActivity.this.class_loading_bar.setVisibility(View.VISIBLE);
						// A reload starts again from the first page, in place of the rows shown.
						count=0;
						HttpUrlTools.Array_Cats.clear();
						// rows is set to 0 and the list notified right after clearing, so getView
						// is not asked for positions that no longer exist in Array_Cats.
						gridViewAdapter.rows=0;
						gridViewAdapter.notifyDataSetChanged();
						LoadGoods(1,false);			//刷新
						Log.v("LOG","刷新");
					}
				});
	}
	
	/**
	 * mark selects the mode: 2 shows the progress bar here, while 1 and 3 rely on the header
	 * listener or the pull view. The fetch runs on a new thread, and every view and counter update
	 * goes back through runOnUiThread.
	 */
	private void LoadGoods(final int mark,final boolean pullmark) {
		isloading=true;
		if(mark==2){
			class_loading_bar.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {			
			public void run() {
				// count is the offset sent with the request. It grows by 30 after each load that
				// brought rows, so the first call uses 0, the next 30, then 60.
				HttpUrlTools.GetCatsFromDate(cid, count);
				ClassDetailActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						class_pull_refresh_view.onFooterRefreshComplete();		//下拉到底
						// The offset is advanced on the UI thread, after the fetch has returned,
						// so the next request starts after the rows already received; a load
						// that failed is asked for again.
						if(HttpUrlTools.Array_Cats.size()>gridViewAdapter.rows)
							count+=30;
						// rows changes only here and in the header refresh, both on the UI thread,
						// so getCount matches what the list was last told.
						gridViewAdapter.rows = HttpUrlTools.Array_Cats.size();
						gridViewAdapter.notifyDataSetChanged();
						isloading=false;
						// This also hides the bar when the header refresh showed it.
						if(class_loading_bar.getVisibility()!=View.GONE){
							class_loading_bar.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Each list row shows two goods side by side. Array_Cats holds one CatBean pair per row, so
	 * the row count equals the number of pairs when the list was last notified (the loading
	 * thread adds pairs before that).
	 */
	class GridViewAdapter extends BaseAdapter {
		int rows;

		public int getCount() {
			return rows;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Binds one row: position indexes a pair in Array_Cats, and goods[0] and goods[1] fill the
		 * left and right cells.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			CatBean[] goods = null;
				try {					
					// Any exception while reading the pair, such as a position past the list's
					// end, returns convertView untouched.
					goods = HttpUrlTools.Array_Cats.get(position);
				} catch (Exception e) {
					return convertView;
				}
			final CatBean good=goods[0];
			final CatBean good1=goods[1];
			// The picture link is the stored pic path with _160x160.jpg appended.
			String img_url=good.getPic_path()+"_160x160.jpg";
			String img_url1=good1.getPic_path()+"_160x160.jpg";
			ViewHolder holder;
			// A new row is inflated, and its views are found once and kept in a ViewHolder set as
			// the tag; a recycled row reuses that holder.
			if (convertView == null) {
				convertView= inflater.inflate(R.layout.gridview_home_item_layout2, null);
				holder=new ViewHolder();
				holder.similar_img=(ImageView)convertView.findViewById(R.id.similar_img_1);
				holder.imageView=(ImageView)convertView.findViewById(R.id.img_1);
				holder.price_now=(TextView)convertView.findViewById(R.id.txt_1_1);
				holder.price_ori=(TextView)convertView.findViewById(R.id.txt_2_1);
				holder.similar_img1=(ImageView)convertView.findViewById(R.id.similar_img1_2);
				holder.imageView1=(ImageView)convertView.findViewById(R.id.img1_2);
				holder.price_now1=(TextView)convertView.findViewById(R.id.txt_11_2);
				holder.price_ori1=(TextView)convertView.findViewById(R.id.txt_21_2);
				// Both product pictures share one square LayoutParams of side mImageThumbSize,
				// centred horizontally.
				RelativeLayout.LayoutParams img_params =new RelativeLayout.LayoutParams(mImageThumbSize,mImageThumbSize);	
				img_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.imageView.setLayoutParams(img_params);
				holder.imageView1.setLayoutParams(img_params);
				if(params!=null){
					holder.similar_img.setLayoutParams(params);
					holder.similar_img1.setLayoutParams(params);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row still shows another position's similar images, so they are reset
				// to the placeholder first.
				holder.similar_img.setImageResource(R.drawable.zhongjiazaotu);
				holder.similar_img1.setImageResource(R.drawable.zhongjiazaotu);
			}
			// The discounted price goes in price_now. The original price goes in price_ori and is
			// struck through.
			float now_price=new Float(good.getPrice_with_rate());
			// Converting to float changes how a whole price prints: 12 shows as 12.0 after the
			// currency text.
			holder.price_now.setText(money+now_price);//优惠价格				
			holder.price_ori.setText(money+good.getPrice());//原价
			holder.price_ori.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			float now_price1=new Float(good1.getPrice_with_rate());
			holder.price_now1.setText(money+now_price1);
			holder.price_ori1.setText(money+good1.getPrice());
			holder.price_ori1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			holder.imageView.setOnClickListener(new View.OnClickListener() {		//详情按钮
				public void onClick(View v) {
					Intent i=new Intent();
					// The link is oldURL followed by this cell's item id; TaobaoActivity gets it
					// as the url extra.
					String url=oldURL+good.getItem_id();
					i.putExtra("url", url);
					i.setClass(ClassDetailActivity.this, TaobaoActivity.class);
					startActivity(i);
					ClassDetailActivity.this.overridePendingTransition(R.anim.in, R.anim.main_out);
				}
			});
			holder.imageView.setAnimation(null);											//animation清空，解决错乱
			// The placeholder shows until the picture is ready. The callback plays a 300 ms
			// overshooting scale from 0 to full size around the centre, and only for pictures not
			// taken from the cache, so scrolling back over cached rows does not replay it.
			UrlImageViewHelper.setUrlDrawable(holder.imageView, img_url, R.drawable.zhongjiazaotu, new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
							if(!loadedFromCache){
								ScaleAnimation scale=new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
								scale.setDuration(300);
								scale.setInterpolator(new OvershootInterpolator());
								imageView.startAnimation(scale);
							}
						}
					});
			holder.imageView1.setOnClickListener(new View.OnClickListener() {	//详情按钮
				public void onClick(View v) {
					Intent i=new Intent();
					String url=oldURL+good1.getItem_id();
					i.putExtra("url", url);
					i.setClass(ClassDetailActivity.this, TaobaoActivity.class);
					startActivity(i);
					ClassDetailActivity.this.overridePendingTransition(R.anim.in, R.anim.main_out);
				}
			});
			// Same loading and animation as the left picture, for the right cell.
			UrlImageViewHelper.setUrlDrawable(holder.imageView1, img_url1, R.drawable.zhongjiazaotu, new UrlImageViewCallback(){
						@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
							if(!loadedFromCache){
								ScaleAnimation scale=new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
								scale.setDuration(300);
								scale.setInterpolator(new OvershootInterpolator());
								imageView.startAnimation(scale);
							}
						}
					});
			return convertView;
		}
	}

	/**
	 * Holds the views of one inflated row, so getView need not look them up again on reuse.
	 */
	static class ViewHolder {
		ImageView imageView,imageView1;
		ImageView similar_img,similar_img1;
		ImageView similar_mark,similar_mark1;
		TextView price_now,price_now1;
		TextView price_ori,price_ori1;
	}
	
	@Override
	protected void onPause() {
		// Asks the VM for a collection before the analytics pause; MobclickAgent.onPause pairs
		// with onResume below to mark the session.
		System.gc();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	//圆角头像
	private Bitmap toRoundBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if(bitmap!=null){
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float roundPx;
			float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
			if (width <= height) {
				roundPx = width / 2;
				left = 0;
				top = 0;
				right = width;
				bottom = width;
				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2;
				// Integer halving: for 201 by 100 the clip is 50, so the source is 101 wide and is
				// scaled into the 100-wide output.
				float clip = (width - height) / 2;
				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;
				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}

			output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(output);

			int color = 0xff424242;
			Paint paint = new Paint();
			Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
			Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
			RectF rectF = new RectF(dst);
			paint.setAntiAlias(true);

			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The rounded shape is drawn first; SRC_IN then keeps the picture only where that
			// shape has already been painted.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
		return output;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			//点击返回键
		// Only the first event of a held back key acts. It closes with the same transition as the
		// back arrow and empties Array_Cats on the UI thread.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.main_in, R.anim.out);
			HttpUrlTools.Array_Cats.clear();
		}
		return false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Records that state was saved; the views save their own, such as the list's position.
		super.onSaveInstanceState(outState);
		instanceStateSaved=true;
	}
	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		System.gc();
		// Emptying the shared list here covers exits that go through neither the back arrow nor
		// the back key.
		HttpUrlTools.Array_Cats.clear();
		super.onDestroy();
	}
}
