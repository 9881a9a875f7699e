package com.jw.plugin;

import java.util.Map;

/**
 * The result of an Alipay auth: the pay result's fields, and the result_code and auth_code that the
 * result string carries.
 */
public class AliPayAuthResult extends AliPayPayResult {
	private String resultCode;
	private String authCode;

	public AliPayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		super(rawResult);
		// result is key=value pairs joined by '&', e.g. success=true&result_code=200&auth_code=A1
		if (getResult() == null) {
			return;
		}
		for (String value : getResult().split("&")) {
			if (value.startsWith("result_code=")) {
				resultCode = getValue("result_code=", value, removeBrackets);
			} else if (value.startsWith("auth_code=")) {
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
