/*
 * Defines integer error codes and turns any code into localized text. getMessageKey picks a string
 * resource name and getMessage resolves it through ResourceUtil. A code with no case of its own
 * falls back to the unknown-error text.
 */
package com.melberel.api;

import android.content.Context;

import com.melberel.util.ResourceUtil;

public class ErrorMessages {

	public static final int ERROR_UNKNOWN_CODE = -100;
	public static final int ERROR_RECEIVE_NULL_DATA = 1000;
	public static final int ERROR_INVALID_STATE = 1002;

	/**
	 * Not an error code: ApiRequests sends it as the sdkversionid field of every request.
	 */
	public static final int SDK_VERSION_ID = 200;

	public static final int ERROR_NETWORK_DISCONNECTED = 2000;
	public static final int ERROR_REQUEST_FAIL = 2001;
	public static final int ERROR_JSON_PARSE = 2002;
	public static final int ERROR_REQUEST_PARAM = 2003;

	public static final int ERROR_ORDER_NUM_REPEAT = 3001;

	/**
	 * Google payment failures use negative codes from -3002 to -3009, each with its own resource
	 * key.
	 */
	public static final int ERROR_GOOGLE_PAY_INIT_FAIL = -3002;
	public static final int ERROR_GOOGLE_PAY_ERROR = -3003;

	public static final int ERROR_GOOGLE_PAY_QUERY_FAIL = -3004;
	public static final int ERROR_PAY_CONSUME_FAIL = -3005;
	public static final int ERROR_PAY_PURCHASE_FAIL = -3006;
	public static final int ERROR_PAY_ITEM_ALREADY_OWNED = -3007;

	public static final int ERROR_PAY_VALIDATE_FAIL = -3008;

	public static final int ERROR_PRODUCT_LIST_INVALID = -3009;
	/**
	 * These two local codes have no case in getMessageKey, so they resolve to the unknown-error
	 * text.
	 */
	public static final int ERROR_LOCAL_FAILURE = 10001;
	public static final int ERROR_LOCAL_TIMEOUT = 10002;

	public static String getMessage(Context context, int errorCode) {
		// The lookup always uses the application context, whatever context is passed in.
		return ResourceUtil.getString(context.getApplicationContext(),
				getMessageKey(errorCode));
	}

	// Maps an error code to the key of its string resource.
	private static String getMessageKey(int errorCode) {
		// Because this starts at the unknown key and every case sets a key, the method never
		// returns null.
		String errorMsgKey = "ig_string_error_unknown";

		switch (errorCode) {
		case ERROR_UNKNOWN_CODE:
			errorMsgKey = "ig_string_error_unknown";
			break;
		// Shares the unknown-error text rather than having its own resource.
		case ERROR_INVALID_STATE:
			errorMsgKey = "ig_string_error_unknown";
			break;
		case ERROR_RECEIVE_NULL_DATA:
			errorMsgKey = "ig_string_error_receive_null_data";
			break;
		case ERROR_NETWORK_DISCONNECTED:
			errorMsgKey = "ig_string_error_network_disconnected";
			break;
		case ERROR_REQUEST_FAIL:
			errorMsgKey = "ig_string_error_request_fail";
			break;
		case ERROR_JSON_PARSE:
			errorMsgKey = "ig_string_error_json_parse";
			break;
		case ERROR_REQUEST_PARAM:
			errorMsgKey = "ig_string_error_request_param";
			break;
		case ERROR_ORDER_NUM_REPEAT:
			errorMsgKey = "ig_string_error_ordernum_repeat";
			break;
		case ERROR_GOOGLE_PAY_INIT_FAIL:
			errorMsgKey = "ig_error_google_pay_init_fail";
			break;
		case ERROR_GOOGLE_PAY_ERROR:
			errorMsgKey = "ig_error_google_pay_error";
			break;
		case ERROR_GOOGLE_PAY_QUERY_FAIL:
			errorMsgKey = "ig_error_google_pay_query_fail";
			break;
		case ERROR_PAY_CONSUME_FAIL:
			errorMsgKey = "ig_error_google_pay_consume_fail";
			break;
		case ERROR_PAY_PURCHASE_FAIL:
			errorMsgKey = "ig_error_google_pay_purchase_fail";
			break;
		case ERROR_PAY_ITEM_ALREADY_OWNED:
			errorMsgKey = "ig_error_google_pay_item_already_owned";
			break;
		case ERROR_PAY_VALIDATE_FAIL:
			errorMsgKey = "ig_error_google_pay_validate_fail";
			break;
		case ERROR_PRODUCT_LIST_INVALID:
			errorMsgKey = "ig_error_google_product_list_invalid";
			break;
		default:
			errorMsgKey = "ig_string_error_unknown";
			break;
		}
		return errorMsgKey;
	}

}
