// Stand-in for the QuickBlox SDK's Result (the real SDK was a jar inside the app): the outcome
// handed to a QBCallbackImpl.
package com.quickblox.core.result;

public class Result {

	private final boolean success;

	public Result(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "Result{success=" + success + "}";
	}
}
