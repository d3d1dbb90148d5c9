// Stand-in for the QuickBlox SDK's entity callback (the real SDK was a jar inside the app): the
// answer to one request, delivered on the main looper by the stand-in.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public interface QBEntityCallback<T> {

	void onSuccess(T result, Bundle params);

	/** Success of a request that has no result (chat login). */
	void onSuccess();

	void onError(List<String> errors);
}
