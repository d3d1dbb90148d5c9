// Stand-in for the QuickBlox SDK's QBEntityCallbackImpl (the real SDK was a jar inside the app):
// a callback whose methods callers override as needed.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {

	@Override
	public void onSuccess(T result, Bundle params) {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(List<String> errors) {
	}
}
