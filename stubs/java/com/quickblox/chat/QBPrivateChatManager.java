// Stand-in for the QuickBlox SDK's QBPrivateChatManager (the real SDK was a jar inside the app):
// one user's private chats in the in-process chat, one chat per opponent. Listeners are kept in
// sets, so adding the same one again changes nothing.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.StandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBPrivateChatManager {

	private final int userId;
	private final Map<Integer, QBPrivateChat> chats = new HashMap<>();
	private final Set<QBPrivateChatManagerListener> listeners = new CopyOnWriteArraySet<>();

	QBPrivateChatManager(int userId) {
		this.userId = userId;
	}

	/** The private dialog with the opponent: the same dialog, and id, from both sides. */
	public void createDialog(int opponentId, QBEntityCallback<QBDialog> callback) {
		if (!StandIn.userExists(opponentId)) {
			StandIn.error(callback, "Occupant not found: " + opponentId);
		} else {
			StandIn.success(callback, new QBDialog(QBChatService.dialogId(userId, opponentId)));
		}
	}

	public void addPrivateChatManagerListener(QBPrivateChatManagerListener listener) {
		listeners.add(listener);
	}

	public void removePrivateChatManagerListener(QBPrivateChatManagerListener listener) {
		listeners.remove(listener);
	}

	public synchronized QBPrivateChat getChat(int opponentId) {
		return chats.get(opponentId);
	}

	public QBPrivateChat createChat(int opponentId, QBMessageListener<QBPrivateChat> listener) {
		QBPrivateChat chat = newChat(opponentId);
		if (listener != null) {
			chat.addMessageListener(listener);
		}
		notifyCreated(chat, true);
		return chat;
	}

	synchronized QBPrivateChat newChat(int opponentId) {
		QBPrivateChat chat = new QBPrivateChat(userId, opponentId);
		chats.put(opponentId, chat);
		return chat;
	}

	void notifyCreated(QBPrivateChat chat, boolean createdLocally) {
		for (QBPrivateChatManagerListener listener : listeners) {
			listener.chatCreated(chat, createdLocally);
		}
	}
}
