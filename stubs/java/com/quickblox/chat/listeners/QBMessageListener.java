// Stand-in for the QuickBlox SDK's QBMessageListener (the real SDK was a jar inside the app):
// receives the messages that arrive on a chat.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {

	void processMessage(T chat, QBChatMessage message);

	void processMessageDelivered(T chat, String messageId);

	void processMessageRead(T chat, String messageId);

	void processError(T chat, QBChatException error, QBChatMessage originMessage);
}
