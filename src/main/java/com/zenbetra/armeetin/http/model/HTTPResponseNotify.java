/*
 * Wraps an API result code with an optional payload. The code is fixed at construction, while data
 * starts null and can be set later. Because data is an untyped Object, readers must cast it. The
 * constants are the codes this payload may carry.
 */
package com.zenbetra.armeetin.http.model;

public class HTTPResponseNotify {

	/**
	 * 操作成功
	 */
	public static final int SUCCESS = 0;
	
	/**
	 * 状态错误
	 */
	public static final int USER_STATUS_ERROR = 401;
	
	/**
	 * Token过期
	 */
	public static final int TOKEN_EXPIRED = 403;
	
	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERROR_500 = 500;

	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERROR_501 = 501;

	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERROR_502 = 502;

	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERROR_503 = 503;

	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERROR_504 = 504;

	/**
	 * 系统错误
	 */
	public static final int SYSTEM_ERROR_505 = 505;

	/**
	 * 需要登录
	 */
	public static final int NEED_LOGIN = 450;
	
	/**
	 * 更新通知
	 */
	public static final int UPDATE_NOTIFY = 8888;
	
	
	/**
	 * 接口返回的错误代码
	 */
	private int code;
	
	/**
	 * 接口返回值内容
	 */
	private Object data;
	
	/**
	 * There is no no-argument constructor, so every instance carries a code.
	 */
	public HTTPResponseNotify(int code){
		this.code = code;
	}
	
	/**
	 * 获取错误代码
	 * @return
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 获取返回值
	 * @return
	 */
	public Object getData() {
		return data;
	}

	/**
	 * 设置接口返回值内容
	 * @param data
	 */
	public void setData(Object data) {
		this.data = data;
	}

}
