/*
 * Describes one lesson in my lessons list, together with its sections. The list of sections starts
 * empty and is filled through addMyClassItemBean. The public isExpand flag records whether the
 * row's grid of sections is open.
 */
package com.taltador.zbszx1.bean;

import java.util.ArrayList;

/***
 *  我的课程列表中的一门课程及其章节
 ***/
public class MyClassListBean {

	/**章节网格是否展开**/
	public boolean isExpand;

	/**课程标题**/
	private String lessontitle;

	/**主讲老师**/
	private String lessonteacher;

	/**课程图标**/
	private String lessonicon;

	/**课程商品ID**/
	private String commodityid;

	/**课程章节**/
	private ArrayList<MyClassItemBean> myClassItemBeans = new ArrayList<MyClassItemBean>();

	public String getLessontitle() {
		return lessontitle;
	}

	public void setLessontitle(String lessontitle) {
		this.lessontitle = lessontitle;
	}

	public String getLessonteacher() {
		return lessonteacher;
	}

	public void setLessonteacher(String lessonteacher) {
		this.lessonteacher = lessonteacher;
	}

	public String getLessonicon() {
		return lessonicon;
	}

	public void setLessonicon(String lessonicon) {
		this.lessonicon = lessonicon;
	}

	/**
	 * The commodity ID has a setter but no getter, so nothing can read it back from this class.
	 */
	public void setCommodityid(String commodityid) {
		this.commodityid = commodityid;
	}

	public void addMyClassItemBean(MyClassItemBean myClassItemBean) {
		myClassItemBeans.add(myClassItemBean);
	}

	/**
	 * Returns the live list rather than a copy, so anything added through it also changes this
	 * bean; it is never null.
	 */
	public ArrayList<MyClassItemBean> getMyClassItemBeans() {
		return myClassItemBeans;
	}
}
