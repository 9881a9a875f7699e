/*
 * Copies the resultStatus, result and memo entries of an SDK result map into fields, ignoring all
 * other keys; a null map leaves all three null. toString renders them as a JSON object, and that
 * text is what the pay handler sends to Unity.
 */
package com.jw.plugin;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayPayResult {
	private String resultStatus;
	private String result;
	private String memo;
	public AliPayPayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}

		// Key order in the map does not matter; for each of the three names, the matching value is
		// copied.
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	@Override
	public String toString() {
		// org.json's put removes the key when the value is null, so a result with only
		// resultStatus "9000" becomes {"resultStatus":"9000"}.
		try{
			JSONObject json = new JSONObject();
			json.put("resultStatus",resultStatus);
			json.put("memo",memo);
			json.put("result",result);
			return json.toString();
		}catch (JSONException ex)
		{
			// Fallback text used only if building the JSON throws.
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
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

}
