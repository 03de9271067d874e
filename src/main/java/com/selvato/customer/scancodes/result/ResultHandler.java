package com.selvato.customer.scancodes.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * What a scanned code holds, parsed by its type; the subclasses name the types.
 */
public abstract class ResultHandler {
	private final ParsedResult result;

	ResultHandler(ParsedResult result) {
		this.result = result;
	}

	public CharSequence getDisplayContents() {
		return result.getDisplayResult().replace("\r", "");
	}
}
