/*
 * Describes one public video lesson: its ID, title, teacher, duration, icon and web page address,
 * all stored as strings. The duration is stored as text, so no unit or format is applied here.
 * Every field has both a getter and a setter, and none of them checks or converts what it is
 * given.
 */
package com.taltador.zbszx1.bean;

/***
 *  公开课视频
 ***/
public class PublicClassBean {

	/**视频ID**/
	private String sectionid;

	/**视频标题**/
	private String sectiontitle;

	/**主讲老师**/
	private String sectionteacher;

	/**视频时长**/
	private String sectiontime;

	/**视频图标**/
	private String sectionicon;

	/**视频网页地址**/
	private String videourl;

	/**
	 * The section ID here works as the video ID.
	 */
	public String getSectionid() {
		return sectionid;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public String getSectiontitle() {
		return sectiontitle;
	}

	public void setSectiontitle(String sectiontitle) {
		this.sectiontitle = sectiontitle;
	}

	public String getSectionteacher() {
		return sectionteacher;
	}

	public void setSectionteacher(String sectionteacher) {
		this.sectionteacher = sectionteacher;
	}

	public String getSectiontime() {
		return sectiontime;
	}

	public void setSectiontime(String sectiontime) {
		this.sectiontime = sectiontime;
	}

	public String getSectionicon() {
		return sectionicon;
	}

	public void setSectionicon(String sectionicon) {
		this.sectionicon = sectionicon;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
}
