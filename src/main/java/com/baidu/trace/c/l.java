package com.baidu.trace.c;

import org.json.JSONObject;

public interface l {

	/**
	 * Callback with no argument, next to the overload taking the JSON response.
	 */
	void a();

	/**
	 * @Description: 结果回调
	 * @param response
	 *            返回的消息
	 */
	void a(JSONObject response);
}
