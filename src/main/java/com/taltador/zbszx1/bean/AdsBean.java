/*
 * Holds one home-page carousel ad as plain strings: the image, the detail page address, the title
 * and the content. The fields are only filled and read through the getters and setters, with no
 * checks or conversion.
 */
package com.taltador.zbszx1.bean;

/***
 *  首页轮播广告
 ***/
public class AdsBean {

	/**广告图片**/
	private String adimage;

	/**广告详情页地址**/
	private String addetail;

	/**广告标题**/
	private String adtitle;

	/**广告内容**/
	private String adcontent;

	public String getAdimage() {
		return adimage;
	}

	public void setAdimage(String adimage) {
		this.adimage = adimage;
	}

	public String getAddetail() {
		return addetail;
	}

	public void setAddetail(String addetail) {
		this.addetail = addetail;
	}

	public String getAdtitle() {
		return adtitle;
	}

	public void setAdtitle(String adtitle) {
		this.adtitle = adtitle;
	}

	public String getAdcontent() {
		return adcontent;
	}

	public void setAdcontent(String adcontent) {
		this.adcontent = adcontent;
	}
}
