/*
 * Wraps an ISBN result for the base class; neither the activity nor the raw result argument is
 * kept.
 */
package com.selvato.customer.scancodes.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class ISBNResultHandler extends ResultHandler {
	public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(result);
	}
}
