package com.ixmerex.bean;

/**
 * Holds one goods entry of a category page. Every value is kept as a String exactly as set.
 */
public class CatBean {

	private String item_id;
	private String title;
	private String pic_path;
	private String price_with_rate;
	private String price;

	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPic_path() {
		return pic_path;
	}
	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}
	public String getPrice_with_rate() {
		return price_with_rate;
	}
	public void setPrice_with_rate(String price_with_rate) {
		this.price_with_rate = price_with_rate;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
