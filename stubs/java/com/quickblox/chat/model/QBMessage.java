// Stand-in for the QuickBlox SDK's QBMessage (the real SDK was a jar inside the app): a chat
// message with a body and string properties. The sender id is null on a message made locally and
// set on one that was received or read from history.
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class QBMessage {

	private static final AtomicLong lastId = new AtomicLong();

	private final String id;
	private final Integer senderId;
	private final Map<String, String> properties = new HashMap<>();
	private String body;

	protected QBMessage() {
		id = "msg" + lastId.incrementAndGet();
		senderId = null;
	}

	/** A copy of the message as the other side sees it: same id, body and properties. */
	protected QBMessage(QBMessage original, Integer senderId) {
		id = original.id;
		body = original.body;
		properties.putAll(original.properties);
		this.senderId = senderId;
	}

	public String getId() {
		return id;
	}

	public Integer getSenderId() {
		return senderId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}
