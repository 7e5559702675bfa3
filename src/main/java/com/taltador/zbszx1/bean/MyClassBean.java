/*
 * Describes one entry into my lessons: its ID, image, name and order. Only the ID and the image
 * have getters, so the name and the order can be set but are never read from this class.
 */
package com.taltador.zbszx1.bean;

/***
 *  我的课程入口
 ***/
public class MyClassBean {

	/**课程ID**/
	private String vmylessonid;

	/**课程图片**/
	private String vmylessonimage;

	/**课程名称**/
	private String vmylessonname;

	/**课程排序**/
	private String vmylessonorder;

	/**
	 * The ID is a string, so it can be passed straight into request parameters without any
	 * conversion.
	 */
	public String getVmylessonid() {
		return vmylessonid;
	}

	public void setVmylessonid(String vmylessonid) {
		this.vmylessonid = vmylessonid;
	}

	public String getVmylessonimage() {
		return vmylessonimage;
	}

	public void setVmylessonimage(String vmylessonimage) {
		this.vmylessonimage = vmylessonimage;
	}

	public void setVmylessonname(String vmylessonname) {
		this.vmylessonname = vmylessonname;
	}

	public void setVmylessonorder(String vmylessonorder) {
		this.vmylessonorder = vmylessonorder;
	}
}
