// Stand-in for the QuickBlox SDK's QBDialog (the real SDK was a jar inside the app): a dialog,
// known by its id.
package com.quickblox.chat.model;

public class QBDialog {

	private final String dialogId;

	public QBDialog(String dialogId) {
		this.dialogId = dialogId;
	}

	public String getDialogId() {
		return dialogId;
	}

	@Override
	public String toString() {
		return "QBDialog{dialogId=" + dialogId + "}";
	}
}
