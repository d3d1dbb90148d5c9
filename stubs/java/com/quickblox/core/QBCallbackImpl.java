// Stand-in for the QuickBlox SDK's older QBCallbackImpl (the real SDK was a jar inside the app):
// a callback that receives one Result, delivered on the main looper by the stand-in.
package com.quickblox.core;

import com.quickblox.core.result.Result;

public class QBCallbackImpl {

	public void onComplete(Result result) {
	}
}
