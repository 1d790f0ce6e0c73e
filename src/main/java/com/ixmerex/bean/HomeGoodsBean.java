/*
 * Holds one goods entry as plain String fields, each with a getter and setter. No setter checks or
 * converts its value, so prices, discount and the on-sale and VIP flags stay text, and a getter
 * returns null until its setter runs. HomeFragment's grid reads the title, prices, discount and
 * picture URL, and its item tap appends num_iid to HttpUrlTools.url.
 */
package com.ixmerex.bean;

public class HomeGoodsBean {

	private String total_love_number;
	private String title;
	private String start_discount;
	private String show_time;
	/**
	 * HomeFragment prefixes this with the money string and draws it struck through beside
	 * now_price.
	 */
	private String origin_price;
	private String now_price;
	/**
	 * Appended unencoded to HttpUrlTools.url when the item is tapped in HomeFragment.
	 */
	private String num_iid;
	private String is_vip_price;
	private String is_onsale;
	/**
	 * Shown in the grid with " 折" appended, so a null here shows as "null 折".
	 */
	private String discount;
	private String  pic_url;
	
	public String getNum_iid() {
		return num_iid;
	}
	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getOrigin_price() {
		return origin_price;
	}
	public void setOrigin_price(String origin_price) {
		this.origin_price = origin_price;
	}
	public String getNow_price() {
		return now_price;
	}
	public void setNow_price(String now_price) {
		this.now_price = now_price;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTotal_love_number() {
		return total_love_number;
	}
	public void setTotal_love_number(String total_love_number) {
		this.total_love_number = total_love_number;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getIs_onsale() {
		return is_onsale;
	}
	public void setIs_onsale(String is_onsale) {
		this.is_onsale = is_onsale;
	}
	public String getIs_vip_price() {
		return is_vip_price;
	}
	public void setIs_vip_price(String is_vip_price) {
		this.is_vip_price = is_vip_price;
	}
	
	public String getShow_time() {
		return show_time;
	}
	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}
	public String getStart_discount() {
		return start_discount;
	}
	public void setStart_discount(String start_discount) {
		this.start_discount = start_discount;
	}
}
