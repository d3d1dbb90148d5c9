// Stand-in for the QuickBlox SDK's Result (the real SDK was a jar inside the app): the outcome
// handed to a QBCallbackImpl, with its errors when it failed.
package com.quickblox.core.result;

import java.util.Collections;
import java.util.List;

public class Result {

	private final boolean success;
	private final List<String> errors;

	public Result(boolean success) {
		this(success, Collections.<String>emptyList());
	}

	public Result(boolean success, List<String> errors) {
		this.success = success;
		this.errors = errors;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<String> getErrors() {
		return errors;
	}

	@Override
	public String toString() {
		return "Result{success=" + success + ", errors=" + errors + "}";
	}
}
