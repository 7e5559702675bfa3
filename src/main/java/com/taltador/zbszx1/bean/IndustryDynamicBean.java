/*
 * Holds one industry news item: its title, detail page address, content and publish date, all kept
 * as strings. The news list adapter reads the title and the publish date and shows them exactly as
 * they are stored.
 */
package com.taltador.zbszx1.bean;

/***
 *  行业动态新闻
 ***/
public class IndustryDynamicBean {

	/**新闻标题**/
	private String newstitle;

	/**新闻详情页地址**/
	private String newsdetail;

	/**新闻内容**/
	private String newscontent;

	/**发布日期**/
	private String publishdate;

	public String getNewstitle() {
		return newstitle;
	}

	public void setNewstitle(String newstitle) {
		this.newstitle = newstitle;
	}

	public String getNewsdetail() {
		return newsdetail;
	}

	public void setNewsdetail(String newsdetail) {
		this.newsdetail = newsdetail;
	}

	public String getNewscontent() {
		return newscontent;
	}

	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
}
