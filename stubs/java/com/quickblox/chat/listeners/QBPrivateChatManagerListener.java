// Stand-in for the QuickBlox SDK's QBPrivateChatManagerListener (the real SDK was a jar inside
// the app): told of each new private chat; createdLocally is false for a chat the opponent opened.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBPrivateChat;

public interface QBPrivateChatManagerListener {

	void chatCreated(QBPrivateChat chat, boolean createdLocally);
}
