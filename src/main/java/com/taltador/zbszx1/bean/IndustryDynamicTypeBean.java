/*
 * Pairs an industry category's ID with its display name, both stored as strings exactly as they
 * are set.
 */
package com.taltador.zbszx1.bean;

/***
 *  行业动态分类
 ***/
public class IndustryDynamicTypeBean {

	/**分类ID**/
	private String industryID;

	/**分类名称**/
	private String industryName;

	public String getIndustryID() {
		return industryID;
	}

	public void setIndustryID(String industryID) {
		this.industryID = industryID;
	}

	public String getIndustryName() {
		return industryName;
	}

	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}
}
