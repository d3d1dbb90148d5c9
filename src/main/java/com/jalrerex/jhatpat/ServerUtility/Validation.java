package com.jalrerex.jhatpat.ServerUtility;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks on form fields. The callers report a failure themselves (a toast), so no error is set on
 * the field.
 */
public class Validation {

	/**
	 * True for a well-formed email address. An empty field is false when required and true
	 * otherwise. Surrounding spaces are ignored.
	 */
	public static boolean isEmailAddress(EditText editText, boolean required) {
		String text = editText.getText().toString().trim();
		if (text.length() == 0) {
			return !required;
		}
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
