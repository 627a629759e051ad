/*
 * IQ packet carrying five optional string fields, which getChildElementXML writes as child
 * elements in the fixed order id, apiKey, title, message, uri.
 */
package com.zm.DragonMarket.service;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送通知：<notification xmlns="androidpn:iq:notification"> 及其 id、apiKey、title、message、uri。
 */
public class NotificationPacket extends IQ {

	/**
	 * Package-private so ConnectionManager registers its parser under the same namespace; if the
	 * two differed, incoming notifications would not be matched.
	 */
	static final String NAMESPACE = "androidpn:iq:notification";

	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<notification xmlns=\"" + NAMESPACE + "\">");
		String[] names = { "id", "apiKey", "title", "message", "uri" };
		String[] values = { id, apiKey, title, message, uri };
		// Null fields are skipped rather than written as empty elements, and values are
		// XML-escaped, so a title a<b is sent as a&lt;b.
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				buf.append("<" + names[i] + ">" + StringUtils.escapeForXML(values[i]) + "</" + names[i] + ">");
			}
		}
		return buf.append("</notification>").toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
