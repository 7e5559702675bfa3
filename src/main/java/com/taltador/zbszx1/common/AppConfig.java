/*
 * Static fields that hold the login and lesson state for the whole app while it runs. They are
 * shared by every screen and are neither saved nor synchronized.
 */
package com.taltador.zbszx1.common;

/**
 * 应用运行期间共享的登录与课程信息
 */
public class AppConfig {

	/** 第三方登录平台：微信、QQ、新浪微博 */
	public static final String OPENTYPE_WEIXIN = "weixin";
	/**
	 * Each of these constants is the value that opentype takes for its platform.
	 */
	public static final String OPENTYPE_QQ = "qq";
	public static final String OPENTYPE_SINA = "sina";

	/** 登录方式：0 未登录（已退出），1 账号或第三方登录，2 游客登录 */
	public static int userLoginTag = 0;

	/** 设备唯一标识，游客登录时使用 */
	public static String uniqueId;

	/** 当前登录用户的ID与令牌 */
	public static String userid;
	/**
	 * The token is sent together with userid in every request that needs them.
	 */
	public static String usertoken;

	/** 当前第三方登录的平台 */
	public static String opentype;

	/** 直播课堂地址（首页广告接口返回） */
	public static String LiveUrl;

	/** 在线视频地址（我的课程接口返回），为空时直播入口不可用 */
	public static String onlinevideo = "";

	/** 最近一次读到的课程标题 */
	public static String lessonTitle;
}
