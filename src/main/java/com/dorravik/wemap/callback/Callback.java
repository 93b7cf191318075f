/*
 * Base handler for asynchronous HTTP string replies from the afinal client: onSuccess parses the
 * body as a JSON object into root, then sets isSuccess and message from an "r"/"msg" pair, or sets
 * hasAddress from a "status" field when "r" is absent, leaving the results in public fields.
 */
package com.dorravik.wemap.callback;

import com.dorravik.wemap.tools.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 异步Http回调基础类
 * 
 * 
 */
public abstract class Callback extends AjaxCallBack<String> {
	
	public String message = "";
	public boolean isSuccess = false;// 请求是否成功
	public JsonObject root = null;
	public boolean hasAddress = false;
	private String tag;

	public Callback(String tag) {
		this.tag = tag;
	}
	
	@Override
	public void onSuccess(String t) {
		// A body of exactly "0" skips parsing, so every field keeps its previous value.
		if (!"0".equals(t)) {
			JsonParser parser = new JsonParser();
			root = parser.parse(t).getAsJsonObject();
			JsonElement jsonE = root.get("r");
			if (jsonE != null) {
				isSuccess = root.get("r").getAsInt() == 1;
				if (!isSuccess) {
					message = root.get("msg").getAsString();
				}
			} else { // 没有 r 字段时按地址解析的返回值处理
				JsonElement googleJson = root.get("status");
				if (googleJson != null
						&& googleJson.getAsString().toLowerCase().equals("ok")) {
					hasAddress = true;
				} else {
					hasAddress = false;
				}
			}
		}
	}
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		if (t != null)
			LogUtil.w(tag,"throwable : "+t.getMessage());
		if (strMsg != null)
			LogUtil.w(tag,"strMsg : "+strMsg);
	}
}
