package com.jw.plugin;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAuthResult {
	private String resultStatus;
	private String result;
	private String memo;
	private String resultCode;
	private String authCode;

	public AliPayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}

		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}

		// result is key=value pairs joined by '&', e.g. success=true&result_code=200&auth_code=A1
		if (result == null) {
			return;
		}
		for (String value : result.split("&")) {
			if (value.startsWith("result_code")) {
				resultCode = getValue("result_code=", value, removeBrackets);
			} else if (value.startsWith("auth_code")) {
				authCode = getValue("auth_code=", value, removeBrackets);
			}
		}
	}

	/**
	 * The value after the header; removeBrackets takes off a surrounding pair of quotes or braces.
	 */
	private String getValue(String header, String data, boolean removeBrackets) {
		String value = data.substring(header.length());
		if (removeBrackets && value.length() >= 2
				&& ((value.startsWith("\"") && value.endsWith("\""))
				|| (value.startsWith("{") && value.endsWith("}")))) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	@Override
	public String toString() {
		try{
			JSONObject json = new JSONObject();
			json.put("resultStatus",resultStatus);
			json.put("memo",memo);
			json.put("result",result);
			return json.toString();
		}catch (JSONException ex)
		{
			return "resultStatus:{" + resultStatus + "};memo={"
					+ memo + "};result={" + result + "}";
		}
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * @return the authCode
	 */
	public String getAuthCode() {
		return authCode;
	}
}
