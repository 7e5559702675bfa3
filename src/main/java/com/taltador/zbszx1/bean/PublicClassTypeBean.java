/*
 * Holds one category of public lessons. Its ID and name can be read back, while the order can only
 * be set and is never used here to sort the categories.
 */
package com.taltador.zbszx1.bean;

/***
 *  公开课分类
 ***/
public class PublicClassTypeBean {

	/**分类ID**/
	private String vlessonid;

	/**分类名称**/
	private String vlessonname;

	/**分类排序**/
	private String vlessonorder;

	public String getVlessonid() {
		return vlessonid;
	}

	public void setVlessonid(String vlessonid) {
		this.vlessonid = vlessonid;
	}

	public String getVlessonname() {
		return vlessonname;
	}

	public void setVlessonname(String vlessonname) {
		this.vlessonname = vlessonname;
	}

	public void setVlessonorder(String vlessonorder) {
		this.vlessonorder = vlessonorder;
	}
}
