/*
 * Fetches JSON from fixed HTTP endpoints and fills shared static lists with goods and category
 * beans. Each Get...FromDate method calls GetDateFromUrl for the body text, parses it with
 * org.json, and appends beans to one public LinkedList that callers read afterwards. The lists are
 * never cleared here, so each repeated call appends again. Every call blocks on network I/O and
 * catches its own exceptions, printing the stack trace instead of throwing.
 */
package com.ixmerex.utils;

import com.ixmerex.activity.HomeAty;
import com.ixmerex.bean.CatBean;
import com.ixmerex.bean.ClassfiyBean;
import com.ixmerex.bean.HomeGoodsBean;
import com.ixmerex.bean.SuperGoodsBean;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络接口获取数据并解析到列表
 */
public class HttpUrlTools {
	//--------分类信息-------
	public static final String classify_url = "http://jkjby.vendor.example/jkjby/view/tmzk_menu_api.php";
	//--------分类信息-------
	
    //--------分类商品信息-------------
	public static final String flxq_url = "http://jkjby.vendor.example/jkjby/view/tmzk_api.php?cid=";
	//--------分类商品信息-------------
	
	//--------首页图片接口------------
	public static final String onetao_url = "http://jkjby.vendor.example/jkjby/view/nine_web/index.php?app_id="+HttpUrlTools.app_id+"&sche=shaohuobang_anzhong";
	//--------首页图片接口------------
	
	//--------淘宝返现头跳转 
	public static  final String  url = "http://cloud.vendor.example/goto/item.php?app_id="+HttpUrlTools.app_id+"&app_oid="+HomeAty.DEVICE_ID+"&app_version="+HomeAty.getVersion()+"&app_channel=abbc&sche=shaohuobang_anzhong&id=";
	//--------淘宝返现头跳转 
	
	//--------9.9包邮接口
    public static final String super_url = "http://jkjby.vendor.example/jkjby/view/tmzk19_9_api.php";
    //--------9.9包邮接口
    
    //--------首页版块接口 
    public static final String jkj_url = "http://jkjby.vendor.example/jkjby/view/list_api.php?app_id="+HttpUrlTools.app_id+"&app_oid="+HomeAty.DEVICE_ID+"&app_version="+HomeAty.getVersion()+"&app_channel=abbc&cid=0";
    //--------首页版块接口 
    
    //--------应用的app_id
    public static final String app_id = "YOUR_APP_ID";
    //--------应用的app_id
    
    //--------首页版块接口返回的List  
	public static final LinkedList<HomeGoodsBean> Array_HomeGoods = new LinkedList<HomeGoodsBean>();
	//--------首页版块接口返回的List  
	
	//--------分类信息List  
	public static final LinkedList<ClassfiyBean> Array_Classfiy = new LinkedList<ClassfiyBean>();
	//--------分类信息List   
	
	//--------分类接口
	public static final LinkedList<CatBean[]>Array_Cats = new LinkedList<CatBean[]>();
	//--------分类接口  	
	
	//--------9.9包邮list
	public static final LinkedList<SuperGoodsBean>Array_SuperGoods = new LinkedList<SuperGoodsBean>();
	//--------9.9包邮list


	 //-------分类接口头------------
	public static final String xstp_url = "http://app.api.vendor.example/tb99/iphone/images/cate/";
	//-------分类接口头------------
	
	//返回的String
	public static String GetDateFromUrl(String mUrl){
		// Stays empty unless the whole body is read and decoded, so callers treat an empty string
		// as a failed request.
		String datestr = "";
		try {
			URL date = new URL(mUrl);
			URLConnection uc = date.openConnection();
			InputStream is = uc.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				// Starts with room for 50 bytes and grows as each byte read from the stream is
				// appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read())!= -1) {
					baf.append((byte) current);
				}
				datestr = new String(baf.toByteArray(), "utf-8");
			} finally {
				// Closing the buffered stream also closes the connection's input stream under it.
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datestr;
	}
	
	public static void GetHomeGoodsFromDate() {
		// jkj_url is built once at class initialization, so the device ID and version inside it
		// are the values present at that moment.
		String date = HttpUrlTools.GetDateFromUrl(jkj_url);
		if (!date.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(date);
				// Expects a top-level object whose "list" member holds the items; if it is
				// missing, getString throws and nothing is added.
				String data = jsonobject.getString("list");
				JSONArray jsonarray = new JSONArray(data);
				int length = jsonarray.length();
				for (int i = 0; i < length; i++) {
					HomeGoodsBean goods = new HomeGoodsBean();
					JSONObject object = jsonarray.getJSONObject(i);
					// A key missing from an item leaves the matching bean field unset, but the
					// bean is still added.
					if(object.has("num_iid")){
						goods.setNum_iid(object.optString("num_iid"));
					}
					if(object.has("title")){
						goods.setTitle(object.optString("title"));
					}
					if(object.has("pic_url")){
						goods.setPic_url(object.optString("pic_url")+"_160x160.jpg");
					}
					if(object.has("origin_price")){
						goods.setOrigin_price(object.optString("origin_price"));
					}
					if(object.has("now_price")){
						goods.setNow_price(object.optString("now_price"));
					}
					if(object.has("discount")){
						goods.setDiscount(object.optString("discount"));
					}
					// If a later item fails to parse, the beans added before it stay in the list.
					Array_HomeGoods.add(goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void GetSuperGoodsFromDate() {
		// Same parsing as GetHomeGoodsFromDate without the discount field, filling
		// Array_SuperGoods instead.
		String date = HttpUrlTools.GetDateFromUrl(super_url);
		if (!date.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(date);
				String data = jsonobject.getString("list");
				JSONArray jsonarray = new JSONArray(data);
				int length = jsonarray.length();
				for (int i = 0; i < length; i++) {
					SuperGoodsBean goods = new SuperGoodsBean();
					JSONObject object = jsonarray.getJSONObject(i);
					if(object.has("num_iid")){
						goods.setNum_iid(object.optString("num_iid"));
					}
					if(object.has("title")){
						goods.setTitle(object.optString("title"));
					}
					if(object.has("pic_url")){
						goods.setPic_url(object.optString("pic_url")+"_160x160.jpg");
					}
					if(object.has("origin_price")){
						goods.setOrigin_price(object.optString("origin_price"));
					}
					if(object.has("now_price")){
						goods.setNow_price(object.optString("now_price"));
					}
					Array_SuperGoods.add(goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**得到分类信息*/
	public static void GetClassfiyFromDate(String key) {
		// No empty check here: an empty or non-JSON body makes the JSONObject constructor throw
		// JSONException, which is caught below, so nothing is added.
		String date = GetDateFromUrl(classify_url);
		try {
			JSONObject jsonobject = new JSONObject(date);
			// The caller's key names which array of the response to read; a missing key throws and
			// adds nothing.
			JSONArray jsonArray = jsonobject.getJSONArray(key);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				ClassfiyBean clfiy = new ClassfiyBean();
				JSONObject object = jsonArray.getJSONObject(i);
				if(object.has("name")){
					clfiy.setName(object.optString("name"));
				}
				if(object.has("cid")){
					clfiy.setCid(object.optString("cid"));
				}
				Array_Classfiy.add(clfiy);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**得到分类商品信息，两个一组存入列表*/
	public static int GetCatsFromDate(String cat_id,int start) {
		int is_end = 0;
		// For example, cat_id "5" and start 20 give flxq_url followed by
		// "5&start=20&sort=s&price=0,200".
		String date = HttpUrlTools.GetDateFromUrl(flxq_url+cat_id+"&start="+start+"&sort=s&price=0,200");
		if (!date.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(date);
				// Read before the list so it can be returned even on an early exit; optInt yields
				// 0 when the key is absent.
				is_end = jsonobject.optInt("is_end");
				String data = jsonobject.getString("list");
				JSONArray jsonarray = new JSONArray(data);
				int length = jsonarray.length();
				CatBean[] goods_array = null;
				for (int i = 0; i < length; i++) {
					CatBean goods = new CatBean();
					JSONObject object = jsonarray.getJSONObject(i);
					// An item carrying is_end stops parsing at once: pairs already completed stay
					// in Array_Cats and a half-filled pair is dropped.
					if(object.has("is_end")){
						return is_end;
					}
					if(object.has("item_id")){
						goods.setItem_id(object.optString("item_id"));
					}
					if(object.has("title")){
						goods.setTitle(object.optString("title"));
					}
					if(object.has("pic_path")){
						goods.setPic_path(object.optString("pic_path"));
					}
					if(object.has("price_with_rate")){
						goods.setPrice_with_rate(object.optString("price_with_rate"));
					}
					if(object.has("price")){
						goods.setPrice(object.optString("price"));
					}
					// Items are grouped two per array: for items a,b,c,d, i=0 starts [a,null], i=1
					// fills it to [a,b] and adds it, i=2 starts [c,null], and i=3 completes and
					// adds [c,d]. An array is added only once its second slot is filled.
					if(i%2 == 0){
						goods_array = new CatBean[2];
						goods_array[0] = goods;
					}else if(i%2 == 1){
						goods_array[1] = goods;
						Array_Cats.add(goods_array);
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns the top-level is_end, or 0 if the request or parsing failed before it was read.
		return is_end;
	}
	
	
}
