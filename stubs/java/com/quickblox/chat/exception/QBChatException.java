// Stand-in for the QuickBlox SDK's QBChatException (the real SDK was a jar inside the app): the
// error type of QBMessageListener.processError. The in-process chat never fails a delivery, so
// nothing raises it.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
}
