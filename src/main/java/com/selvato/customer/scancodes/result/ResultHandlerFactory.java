/*
 * Turns a raw ZXing scan result into the handler for its content type. ZXing's ResultParser
 * classifies the decoded text, and a switch on that type picks the matching handler class.
 * Product, ISBN and text handlers also receive the raw result; the others get only the parsed one.
 * Content that no parser recognises, and any type without its own case, ends in TextResultHandler.
 */
package com.selvato.customer.scancodes.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Manages functionality relating to handling different result types and their corresponding UI
 */
public final class ResultHandlerFactory {

    /**
     * Private, so the class is used only through its static method.
     */
    private ResultHandlerFactory() {
    }

    /**
     * Creates a new handler on every call; nothing is kept between scans.
     */
    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        ResultHandler handler;
        switch (result.getType()) {
            case ADDRESSBOOK:
                handler = new AddressBookResultHandler(activity, result);
                break;
            case EMAIL_ADDRESS:
                handler = new EmailAddressResultHandler(activity, result);
                break;
            case PRODUCT:
                handler = new ProductResultHandler(activity, result, rawResult);
                break;
            case URI:
                handler = new URIResultHandler(activity, result);
                break;
            case TEXT:
                handler = new TextResultHandler(activity, result, rawResult);
                break;
            case GEO:
                handler = new GeoResultHandler(activity, result);
                break;
            case TEL:
                handler = new TelResultHandler(activity, result);
                break;
            case SMS:
                handler = new SMSResultHandler(activity, result);
                break;
            case CALENDAR:
                handler = new CalendarResultHandler(activity, result);
                break;
            case WIFI:
                handler = new WifiResultHandler(activity, result);
                break;
            case ISBN:
                handler = new ISBNResultHandler(activity, result, rawResult);
                break;
            // Covers every parsed type that has no case of its own and treats its content as plain
            // text.
            default:
                handler = new TextResultHandler(activity, result, rawResult);
                break;
        }
        return handler;
    }

    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }
}
