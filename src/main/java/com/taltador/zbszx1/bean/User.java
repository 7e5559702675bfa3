package com.taltador.zbszx1.bean;

/***
 *  登录用户
 ***/
public class User {

	/**用户ID**/
	public String userid;

	/**登录令牌**/
	public String token;

	/**用户名**/
	public String username;
}
