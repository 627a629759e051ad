/*
 * Parsers fill this object and screens read it. The callers shown treat code 200 as success and
 * take the main payload from data; for goods types they read the second list from error, so error
 * does not only hold failures. The public long fields are not set by any method here.
 */
package com.zm.DragonMarket.model;

/**
 * A decoded server reply: status code and message, up to three payload slots and the evaluation counts.
 */
public class ApiResult {

	private int code;
	private String message;
	private Object data;
	private Object error;
	private Object extra;
	public long startTime;
	public long endTime;
	public long costTime;
	public long count;
	public long loadTime;
	public long sizeBytes;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
}
