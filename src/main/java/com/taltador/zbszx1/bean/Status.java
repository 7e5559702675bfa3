package com.taltador.zbszx1.bean;

/***
 *  接口返回的状态
 ***/
public class Status {

	/**状态码**/
	public int code;

	/**状态说明**/
	public String msg;
}
