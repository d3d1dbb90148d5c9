// Stand-in for the QuickBlox SDK's QBChatHistoryMessage (the real SDK was a jar inside the app):
// a message as stored in a dialog's history.
package com.quickblox.chat.model;

public class QBChatHistoryMessage extends QBMessage {

	public QBChatHistoryMessage(QBMessage original, Integer senderId) {
		super(original, senderId);
	}
}
