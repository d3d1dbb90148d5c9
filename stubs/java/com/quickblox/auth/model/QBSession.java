// Stand-in for the QuickBlox SDK's QBSession (the real SDK was a jar inside the app): an
// application session. A session made by QBAuth.createSession has no user yet (user id 0).
package com.quickblox.auth.model;

public class QBSession {

	private final String token;
	private final int userId;

	public QBSession(String token, int userId) {
		this.token = token;
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "QBSession{token=" + token + ", userId=" + userId + "}";
	}
}
