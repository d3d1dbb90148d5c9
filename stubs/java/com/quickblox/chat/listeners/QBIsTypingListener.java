// Stand-in for the QuickBlox SDK's QBIsTypingListener (the real SDK was a jar inside the app):
// receives the opponent's typing notices on a chat.
package com.quickblox.chat.listeners;

public interface QBIsTypingListener<T> {

	void processUserIsTyping(T chat);

	void processUserStopTyping(T chat);
}
