// Stand-in for the QuickBlox SDK's QBChatMessage (the real SDK was a jar inside the app): a
// message sent or received on a chat. It gets its id when it is made.
package com.quickblox.chat.model;

public class QBChatMessage extends QBMessage {

	public QBChatMessage() {
	}

	/** The message as delivered to the opponent, from the given sender. */
	public QBChatMessage(QBMessage original, Integer senderId) {
		super(original, senderId);
	}

	/** Asks for a read receipt; the in-process chat sends no receipts, so this changes nothing. */
	public void setMarkable(boolean markable) {
	}
}
