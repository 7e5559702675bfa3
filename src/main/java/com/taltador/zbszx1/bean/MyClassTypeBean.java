/*
 * Holds one category of my lessons: its ID, name and sort value. The sort value can only be set,
 * so this class never reads it or uses it for ordering.
 */
package com.taltador.zbszx1.bean;

/***
 *  我的课程分类
 ***/
public class MyClassTypeBean {

	/**分类ID**/
	private String lessonid;

	/**分类名称**/
	private String lessonname;

	/**分类排序**/
	private String lessonsortid;

	public String getLessonid() {
		return lessonid;
	}

	public void setLessonid(String lessonid) {
		this.lessonid = lessonid;
	}

	public String getLessonname() {
		return lessonname;
	}

	public void setLessonname(String lessonname) {
		this.lessonname = lessonname;
	}

	public void setLessonsortid(String lessonsortid) {
		this.lessonsortid = lessonsortid;
	}
}
