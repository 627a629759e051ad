/*
 * Parses the raw payment string once in the constructor. A null input or a missing field leaves
 * the matching getter returning null, and the memo part is ignored.
 */
package com.zm.DragonMarket.util;

/**
 * Splits an Alipay result "resultStatus={..};result={..};memo={..}" into its fields.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String[] params = rawResult.split(";");
		for (int i = 0; i < params.length; i++) {
			if (params[i].startsWith("resultStatus={")) {
				resultStatus = getValue(params[i], "resultStatus");
			} else if (params[i].startsWith("result={")) {
				result = getValue(params[i], "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes everything between "key={" and the last "}", so "result={x}" gives "x".
		return content.substring(prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultInfo() {
		return result;
	}
}
