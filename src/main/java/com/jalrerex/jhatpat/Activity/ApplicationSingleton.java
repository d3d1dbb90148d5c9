package com.jalrerex.jhatpat.Activity;

import android.app.Application;

import com.quickblox.users.model.QBUser;

/**
 * The application object. It holds the QuickBlox user signed in to chat, so the chat adapters
 * can tell the user's own messages from the opponent's.
 */
public class ApplicationSingleton extends Application {

	private QBUser currentUser;

	public QBUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(QBUser currentUser) {
		this.currentUser = currentUser;
	}
}
