// Stand-in for the QuickBlox SDK's QBPrivateChat (the real SDK was a jar inside the app): one
// user's chat with one opponent in the in-process chat. A sent message is stored in the pair's
// dialog history when its save_to_history property is "1", and it and typing notices reach the
// opponent's chat with this user on the main looper, as the network would deliver them later.
// When the opponent has no such chat yet, one is made and the opponent's manager listeners hear
// chatCreated(chat, false) before the message is handed to the chat's message listeners. Only an
// opponent who is logged in to the chat receives anything; history keeps messages either way.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.StandIn;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBPrivateChat {

	private final int userId;
	private final int opponentId;
	private final Set<QBMessageListener<QBPrivateChat>> messageListeners = new CopyOnWriteArraySet<>();
	private final Set<QBIsTypingListener<QBPrivateChat>> typingListeners = new CopyOnWriteArraySet<>();

	QBPrivateChat(int userId, int opponentId) {
		this.userId = userId;
		this.opponentId = opponentId;
	}

	public void addMessageListener(QBMessageListener<QBPrivateChat> listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(QBMessageListener<QBPrivateChat> listener) {
		messageListeners.remove(listener);
	}

	public void addIsTypingListener(QBIsTypingListener<QBPrivateChat> listener) {
		typingListeners.add(listener);
	}

	public void sendMessage(QBChatMessage message)
			throws XMPPException, SmackException.NotConnectedException {
		checkOnline();
		if ("1".equals(message.getProperty("save_to_history"))) {
			QBChatService.addToHistory(userId, opponentId, new QBChatHistoryMessage(message, userId));
		}
		final QBChatMessage received = new QBChatMessage(message, userId);
		StandIn.post(() -> {
			QBPrivateChat chat = opponentChat(true);
			if (chat != null) {
				for (QBMessageListener<QBPrivateChat> listener : chat.messageListeners) {
					listener.processMessage(chat, received);
				}
			}
		});
	}

	public void sendIsTypingNotification() throws XMPPException, SmackException.NotConnectedException {
		sendTyping(true);
	}

	public void sendStopTypingNotification() throws XMPPException, SmackException.NotConnectedException {
		sendTyping(false);
	}

	private void sendTyping(final boolean typing) throws SmackException.NotConnectedException {
		checkOnline();
		StandIn.post(() -> {
			QBPrivateChat chat = opponentChat(false);
			if (chat != null) {
				for (QBIsTypingListener<QBPrivateChat> listener : chat.typingListeners) {
					if (typing) {
						listener.processUserIsTyping(chat);
					} else {
						listener.processUserStopTyping(chat);
					}
				}
			}
		});
	}

	private void checkOnline() throws SmackException.NotConnectedException {
		if (!QBChatService.isOnline(userId)) {
			throw new SmackException.NotConnectedException();
		}
	}

	/** The opponent's chat with this user, made (and announced) if asked when there is none yet. */
	private QBPrivateChat opponentChat(boolean create) {
		if (!QBChatService.isOnline(opponentId)) {
			return null;
		}
		QBPrivateChatManager manager = QBChatService.managerOf(opponentId);
		QBPrivateChat chat = manager.getChat(userId);
		if (chat == null && create) {
			chat = manager.newChat(userId);
			manager.notifyCreated(chat, false);
		}
		return chat;
	}
}
