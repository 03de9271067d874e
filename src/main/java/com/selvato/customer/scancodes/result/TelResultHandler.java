/*
 * Wraps a telephone result for the base class; the activity argument is not kept.
 */
package com.selvato.customer.scancodes.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class TelResultHandler extends ResultHandler {
	public TelResultHandler(Activity activity, ParsedResult result) {
		super(result);
	}
}
