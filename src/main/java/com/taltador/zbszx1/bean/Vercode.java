package com.taltador.zbszx1.bean;

/***
 *  验证码
 ***/
public class Vercode {

	/**验证码**/
	public int code;

	/**验证码ID**/
	public int id;
}
