/*
 * Numbers each server operation and picks the key that goes with it. Activate and init use the app
 * key; the login, logout, email and info calls use the session key; pay, purchase verification and
 * product queries use the Google key. Each of the thirteen constants is in exactly one group.
 */
package com.melberel.api;

import android.content.Context;

import com.melberel.bean.GlobalData;
import com.melberel.core.DataManager;

public class ProtocolTokens {

	public static final int PROTOCOL_ACTIVATE = 100001;
	public static final int PROTOCOL_INIT = 100002;
	public static final int PROTOCOL_LOGIN = 100003;
	public static final int PROTOCOL_LOGIN_ACCOUNT = 100004;
	public static final int PROTOCOL_PAY = 100005;
	public static final int PROTOCOL_LOGOUT = 100007;
	public static final int PROTOCOL_BIND_EMAIL = 100012;

	public static final int PROTOCOL_VERIFY_PURCHASE = 100016;
	public static final int PROTOCOL_LOGIN_FACEBOOK = 100019;
	public static final int PROTOCOL_FETCH_INFO = 100022;

	public static final int PROTOCOL_COLLECT_INFO = 100023;
	public static final int PROTOCOL_USER_EMAIL = 100024;
	public static final int PROTOCOL_GOOGLE_PRODUCTS = 100025;

	// Picks the key for a protocol by the group it belongs to; "" if none.
	public static String getProtocolToken(Context context, int protocol) {
		GlobalData data = DataManager.getInstance().getGlobalData(context);
		if (contains(protocol, getAppKeyProtocols())) {
			return data.getAppKey();
		}

		if (contains(protocol, getSessionKeyProtocols())) {
			return data.getKeys().getSessionKey();
		}

		if (contains(protocol, getGoogleKeyProtocols())) {
			return data.getKeys().getGoogleKey();
		}

		// Reached only for numbers outside the thirteen constants.
		return "";
	}

	/**
	 * A linear scan; the group arrays are rebuilt on every call and hold at most eight numbers.
	 */
	private static boolean contains(int i, int[] arr) {
		for (int j : arr) {
			if (j == i) {
				return true;
			}
		}
		return false;
	}

	private static int[] getAppKeyProtocols() {
		return new int[] { PROTOCOL_ACTIVATE, PROTOCOL_INIT };
	}

	private static int[] getSessionKeyProtocols() {
		return new int[] { PROTOCOL_LOGIN_ACCOUNT, PROTOCOL_LOGIN,
				PROTOCOL_LOGOUT, PROTOCOL_LOGIN_FACEBOOK, PROTOCOL_BIND_EMAIL,
				PROTOCOL_COLLECT_INFO, PROTOCOL_USER_EMAIL, PROTOCOL_FETCH_INFO };
	}

	private static int[] getGoogleKeyProtocols() {
		return new int[] { PROTOCOL_PAY, PROTOCOL_VERIFY_PURCHASE,
				PROTOCOL_GOOGLE_PRODUCTS };
	}

}
