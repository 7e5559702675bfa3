/*
 * Describes one section of a lesson. Its section ID is also the video ID, and that same ID is what
 * the history player is given as its "sectionid" extra.
 */
package com.taltador.zbszx1.bean;

/***
 *  课程章节
 ***/
public class MyClassItemBean {

	/**章节ID(即视频ID)**/
	private String sectionid;

	/**章节名称**/
	private String sectionname;

	/**章节商品ID**/
	private String sectioncommodityid;

	public String getSectionid() {
		return sectionid;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public String getSectionname() {
		return sectionname;
	}

	public void setSectionname(String sectionname) {
		this.sectionname = sectionname;
	}

	public String getSectioncommodityid() {
		return sectioncommodityid;
	}

	public void setSectioncommodityid(String sectioncommodityid) {
		this.sectioncommodityid = sectioncommodityid;
	}
}
