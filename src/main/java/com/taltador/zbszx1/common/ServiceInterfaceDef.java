/*
 * Builds the request bodies for the service endpoints. Each public method fixes the names of its
 * keys and the order they go in, then hands the pairs to build.
 */
package com.taltador.zbszx1.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 各接口（/exam/httpclient/*.ashx）的输入参数：表单字符串 k=v&k=v，值按 UTF-8 做 URL 编码
 */
public class ServiceInterfaceDef {

	/** vlogin.ashx 账号登录 */
	public static String getLoginInputParamter(String username, String password) {
		// For example, a username of "a b" and a password of "x&y" give
		// "username=a+b&password=x%26y".
		return build("username", username, "password", password);
	}

	/** vlogin.ashx 游客登录 */
	public static String getVisitorLoginInputParamter(String uniqueid) {
		return build("uniqueid", uniqueid);
	}

	/** vlogin.ashx 第三方登录 */
	public static String getThirdLoginInputParamter(String username, String openid, String nickname,
			String opentype, String headimg) {
		return build("username", username, "openid", openid, "nickname", nickname, "opentype", opentype,
				"headimg", headimg);
	}

	/** verloginname.ashx 手机号是否已注册 */
	public static String getCheckPhoneInputParamter(String phonenum) {
		return build("loginname", phonenum);
	}

	/** vercodeget.ashx 获取验证码，type 1 注册、2 找回密码 */
	public static String getVerCodeInputParamter(String phonenum, String type) {
		// The type is passed through as it is given. Only 1 and 2 have a meaning here, and nothing
		// checks the value.
		return build("phonenum", phonenum, "type", type);
	}

	/** vercodechk.ashx 校验验证码 */
	public static String getVerCodsChkInputParamter(String phonenum, String code, String id) {
		return build("phonenum", phonenum, "code", code, "id", id);
	}

	/** ureg.ashx 注册 */
	public static String getSubmitInputParamter(String username, String password) {
		// This builds the same body as the login and password-reset methods. Only the endpoint it
		// is sent to differs.
		return build("username", username, "password", password);
	}

	/** retrievepwd.ashx 重设密码 */
	public static String getChangePswInputParamter(String username, String password) {
		return build("username", username, "password", password);
	}

	/** vindexads.ashx 首页广告 */
	public static String getVindexAdsInputParamter(String userid, String token) {
		return build("userid", userid, "token", token);
	}

	/** industrytype.ashx 行业动态分类 */
	public static String getIndustryTypeInputParamter(String userid, String token) {
		return build("userid", userid, "token", token);
	}

	/** industry.ashx 行业动态新闻，分页 */
	public static String getIndustryInputParamter(String userid, String token, String industryid,
			String pageindex, String pagesize) {
		// For example, the values u, t, 3, 1 and 10 give
		// "userid=u&token=t&industryid=3&pageindex=1&pagesize=10". The page index and the page
		// size are sent as text.
		return build("userid", userid, "token", token, "industryid", industryid, "pageindex", pageindex,
				"pagesize", pagesize);
	}

	/** vfreelesson.ashx 公开课分类 */
	public static String getVfreeLessonInputParamter(String userid, String token) {
		return build("userid", userid, "token", token);
	}

	/** vmyfreelesson.ashx 公开课视频，分页 */
	public static String getVmyFreeLessosInputParamter(String userid, String token, String vlessonid,
			String pageindex, String pagesize) {
		return build("userid", userid, "token", token, "vlessonid", vlessonid, "pageindex", pageindex,
				"pagesize", pagesize);
	}

	/** vlesson.ashx 我的课程入口图片 */
	public static String getVLessonInputParamter(String userid, String token) {
		return build("userid", userid, "token", token);
	}

	/** vmylessontype.ashx 我的课程分类 */
	public static String getVmyLessonTypeInputParamter(String userid, String token, String vmylessonid) {
		return build("userid", userid, "token", token, "vmylessonid", vmylessonid);
	}

	/** vmylesson.ashx 我的课程及章节，分页 */
	public static String getThroughMyLessonInputParamter(String userid, String token, String lessonid,
			String pageindex, String pagesize) {
		return build("userid", userid, "token", token, "lessonid", lessonid, "pageindex", pageindex,
				"pagesize", pagesize);
	}

	/** 键值成对传入；null 值按空串 */
	private static String build(String... keyValues) {
		// The keys are appended exactly as they are given. Only the values are encoded.
		StringBuilder sb = new StringBuilder();
		try {
			// The arguments are read two at a time, a key at index i and its value at index i+1,
			// so every caller passes an even number of strings.
			for (int i = 0; i < keyValues.length; i += 2) {
				// The separator goes before every pair except the first, so the body never starts
				// or ends with an "&".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value becomes an empty string, so a missing token is sent as "token="
				// rather than as the text "null".
				String value = keyValues[i + 1] == null ? "" : keyValues[i + 1];
				// URLEncoder turns a space into "+" and escapes "&" and "=", so a value cannot
				// break up the pairs.
				sb.append(keyValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The platform always supports UTF-8, so this exception is wrapped rather than
			// declared.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
