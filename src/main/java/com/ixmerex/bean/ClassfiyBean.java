package com.ixmerex.bean;

/**
 * Holds one sub-category: its display name and its cid.
 */
public class ClassfiyBean {

	private String name;
	private String cid;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
}
