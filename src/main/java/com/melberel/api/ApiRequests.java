/*
 * Builds the parameter map for each server call and hands it to a typed request object that sends
 * it. Each public method starts from baseParams, which fills a fresh map with app, package and
 * device fields from DataManager's GlobalData and DeviceUtils. It then adds a protocol number from
 * ProtocolTokens and the fields that call needs. The map is finished on the caller's thread, so
 * device and user lookups happen before dispatch, and only then is it captured by a Runnable that
 * creates the request and calls send. Every method except verifyPurchase sends through runAsync
 * and the shared executor; verifyPurchase lets the caller run the send inline.
 */
package com.melberel.api;

import android.content.Context;

import com.melberel.api.request.ActivateRequest;
import com.melberel.api.request.BindEmailRequest;
import com.melberel.api.request.SimpleRequest;
import com.melberel.api.request.FetchInfoRequest;
import com.melberel.api.request.InitRequest;
import com.melberel.api.request.LogoutRequest;
import com.melberel.api.request.CreateOrderRequest;
import com.melberel.api.request.LoginRequest;
import com.melberel.api.request.QueryProductsRequest;
import com.melberel.api.request.VerifyPurchaseRequest;
import com.melberel.bean.ApiResult;
import com.melberel.bean.GlobalData;
import com.melberel.bean.GoogleProductInfo;
import com.melberel.bean.InitData;
import com.melberel.bean.OrderInfo;
import com.melberel.bean.PayInfo;
import com.melberel.bean.PayResult;
import com.melberel.bean.UserData;
import com.melberel.core.Constants;
import com.melberel.core.DataManager;
import com.melberel.open.IGCollectInfo;
import com.melberel.util.DeviceUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.Md5Utils;
import com.melberel.util.PrefsUtils;
import com.melberel.util.StringUtils;
import com.melberel.util.ThreadUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRequests {

	private static final String TAG = LogUtils.getTag("IGApi");

	/**
	 * Carries the ProtocolTokens number that selects the server operation; every public method
	 * sets it and passes the same constant to its request object.
	 */
	private static final String KEY_PROTOCOL = "protocol";

	private static final String KEY_PACKET_ID = "packetid";
	private static final String KEY_PLATFORM = "plat";
	private static final String KEY_DEVICE_CODE = "devicecode";
	private static final String KEY_LANGUAGE = "language";

	private static final String KEY_LEVEL = "level";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SDK_VERSION_ID = "sdkversionid";

	private static final String KEY_MODEL = "model";
	private static final String KEY_SYS_VERSION = "sysversion";

	private static final String KEY_IMEI = "imei";
	private static final String KEY_IMSI = "imsi";
	private static final String KEY_MAC = "mac";
	private static final String KEY_RESOLUTION = "resolution";
	/**
	 * Set only by activate and init, from sign().
	 */
	private static final String KEY_SIGN = "sign";

	private static final String KEY_APP_ID = "appid";
	private static final String KEY_GAME_VERSION = "gameversion";
	/**
	 * Always "0" wherever this file sets it: init and the three login calls.
	 */
	private static final String KEY_IOS_FLAG = "iosflag";
	/**
	 * Sent only by login, as "1" or "0".
	 */
	private static final String KEY_IS_FAST_REG = "isfastreg";
	private static final String KEY_APP_SERVER_ID = "appserverid";
	private static final String KEY_PAY_TYPE = "paytype";

	private static final String KEY_SUBJECT = "subject";
	/**
	 * gamebill and paybill hold whole cents as decimal strings from toCents; gamebill is the item
	 * price and paybill the amount paid.
	 */
	private static final String KEY_GAME_BILL = "gamebill";

	private static final String KEY_PAY_BILL = "paybill";
	/**
	 * pay always sends both card fields as empty strings.
	 */
	private static final String KEY_CARD_NO = "cardno";
	private static final String KEY_CARD_PWD = "cardpwd";
	private static final String KEY_CUSTOM_INFO = "custominfo";

	private static final String KEY_ORDER_NUM = "ordernum";
	private static final String KEY_RESULT = "result";
	private static final String KEY_SESSION_ID = "sessionid";

	private static final String KEY_USER_ID = "userid";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_TOKEN = "token";

	private static final String KEY_PRODUCT_ID = "productid";
	private static final String KEY_PACKAGE_NAME = "packagename";
	private static final String KEY_GOOGLE_ORDER_NUM = "googleordernum";
	private static final String KEY_STATUS = "status";
	private static final String KEY_FAIL_MSG = "failmsg";
	private static final String KEY_ACCESS_TOKEN = "accesstoken";

	private static final String KEY_TYPE = "type";
	private static final String KEY_FB_USER_ID = "fbuserid";

	private static final String KEY_USERNAME = "username";
	/**
	 * Filled by collectInfo with the IGCollectInfo type number.
	 */
	private static final String KEY_DATA_FLAG = "dataflag";
	private static final String KEY_ROLE_NAME = "rolename";
	private static final String KEY_EXTEND = "extend";

	/**
	 * Registers this device with the server; the callback always gets null data, since its type is
	 * Void. It gets it either at once when an activation value is already cached, or from
	 * ActivateRequest after the send. Nothing in this method writes that cached value.
	 */
	public static void activate(final Context context,
			final ResultCallback<Void> callback) {
		// A stored activation value means this device was already activated.
		String activation = PrefsUtils.getInstance(context).getString(
				Constants.CacheKeys.activationKey, "");
		if (!StringUtils.isEmpty(activation)) {
			LogUtils.w(TAG, "activate: 设备已激活,无需再次激活");
			// Returns before any map is built, so no request is made and the callback runs
			// synchronously on the caller's thread.
			callback.onSuccess(null);
			return;
		}
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_ACTIVATE));
		params.put(KEY_IMSI, DeviceUtils.getImsi(context));
		// MAC is sent only here and by init.
		params.put(KEY_MAC, DeviceUtils.getMac(context));
		params.put(KEY_RESOLUTION, DeviceUtils.getResolution(context));
		// The signature is computed on the caller's thread, before the map is captured by the
		// Runnable.
		params.put(KEY_SIGN, sign(context));

		runAsync(new Runnable() {
			@Override
			public void run() {
				ActivateRequest request = new ActivateRequest(context,
						ProtocolTokens.PROTOCOL_ACTIVATE, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Sends the startup request whose reply InitRequest delivers as InitData. Like activate it is
	 * signed; unlike activate it sends iosflag and no resolution, and it has no cached-state
	 * shortcut.
	 */
	public static void init(final Context context,
			final ResultCallback<InitData> callback) {
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL, String.valueOf(ProtocolTokens.PROTOCOL_INIT));
		params.put(KEY_IMSI, DeviceUtils.getImsi(context));
		params.put(KEY_MAC, DeviceUtils.getMac(context));
		params.put(KEY_IOS_FLAG, "0");
		params.put(KEY_SIGN, sign(context));

		runAsync(new Runnable() {
			@Override
			public void run() {
				InitRequest request = new InitRequest(context,
						ProtocolTokens.PROTOCOL_INIT, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Username and password login that adds isfastreg; loginAccount builds the same fields without
	 * isfastreg under its own protocol, and both use LoginRequest.
	 */
	public static void login(final Context context, final String username,
			final String password, final boolean isFastReg,
			final ResultCallback<UserData> callback) {
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL, String.valueOf(ProtocolTokens.PROTOCOL_LOGIN));
		params.put(KEY_USERNAME, username);
		params.put(KEY_PASSWORD, password);

		params.put(KEY_IOS_FLAG, "0");
		// The login calls fix appserverid to "0", while pay, verifyPurchase and collectInfo take
		// it from their argument object.
		params.put(KEY_APP_SERVER_ID, "0");
		params.put(KEY_IMSI, DeviceUtils.getImsi(context));
		params.put(KEY_RESOLUTION, DeviceUtils.getResolution(context));
		params.put(KEY_IS_FAST_REG, isFastReg ? "1" : "0");

		runAsync(new Runnable() {
			@Override
			public void run() {
				LoginRequest request = new LoginRequest(context,
						ProtocolTokens.PROTOCOL_LOGIN, callback);
				request.send(params);
			}
		});
	}

	public static void loginAccount(final Context context,
			final String username, final String password,
			final ResultCallback<UserData> callback) {
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_LOGIN_ACCOUNT));
		params.put(KEY_USERNAME, username);
		params.put(KEY_PASSWORD, password);

		params.put(KEY_IOS_FLAG, "0");
		params.put(KEY_APP_SERVER_ID, "0");
		params.put(KEY_IMSI, DeviceUtils.getImsi(context));
		params.put(KEY_RESOLUTION, DeviceUtils.getResolution(context));

		runAsync(new Runnable() {
			@Override
			public void run() {
				LoginRequest request = new LoginRequest(context,
						ProtocolTokens.PROTOCOL_LOGIN_ACCOUNT, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Creates a server order for a purchase. userid and sessionid come from GlobalData's user
	 * data, which is dereferenced here, so it must be present when pay is called or a
	 * NullPointerException is thrown.
	 */
	public static void pay(final Context context, final PayInfo payInfo,
			final ResultCallback<PayResult> callback) {
		final Map<String, String> params = baseParams(context);
		GlobalData g = DataManager.getInstance().getGlobalData(context);
		params.put(KEY_PROTOCOL, String.valueOf(ProtocolTokens.PROTOCOL_PAY));
		params.put(KEY_USER_ID, String.valueOf(g.getUserData().getUserId()));
		params.put(KEY_SESSION_ID, g.getUserData().getSessionId());
		params.put(KEY_APP_SERVER_ID, payInfo.getServerId());

		params.put(KEY_PAY_TYPE,
				String.valueOf(payInfo.getPayType().getType()));
		params.put(KEY_SUBJECT, payInfo.getSubject());
		// Example: a price of 6.99 becomes gamebill "699".
		params.put(KEY_PAY_BILL, toCents(payInfo.getPayAmount()));
		params.put(KEY_GAME_BILL, toCents(payInfo.getPrice()));
		params.put(KEY_PRODUCT_ID, payInfo.getProductId());

		params.put(KEY_CARD_NO, "");
		params.put(KEY_CARD_PWD, "");
		// customInfo is sent in the map and also given to CreateOrderRequest as its own argument.
		params.put(KEY_CUSTOM_INFO, payInfo.getCustomInfo());
		params.put(KEY_IMSI, DeviceUtils.getImsi(context));

		runAsync(new Runnable() {
			@Override
			public void run() {
				CreateOrderRequest request = new CreateOrderRequest(context,
						ProtocolTokens.PROTOCOL_PAY, payInfo.getCustomInfo(),
						callback);
				request.send(params);
			}
		});
	}

	/**
	 * Converts an amount in main units to whole cents. The float becomes an exact BigDecimal of
	 * its binary value, so 6.99f is 6.98999977…; times 100 that is 698.999977…, which rounds to
	 * 699, and a float error below half a cent does not lose a cent. Exact halves round up: 0.125f
	 * gives 12.5, then 13.
	 */
	private static String toCents(float yuan) {
		BigDecimal cents = new BigDecimal(yuan);
		cents = cents.multiply(new BigDecimal(100));

		cents = cents.setScale(0, BigDecimal.ROUND_HALF_UP);
		return String.valueOf(cents.intValue());
	}

	/**
	 * Reads the user through DataManager.getUserData, not through GlobalData as pay and fetchInfo
	 * do.
	 */
	public static void logout(final Context context,
			final ResultCallback<Void> callback) {
		final Map<String, String> params = baseParams(context);
		UserData u = DataManager.getInstance().getUserData(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_LOGOUT));
		params.put(KEY_USER_ID, String.valueOf(u.getUserId()));
		params.put(KEY_SESSION_ID, u.getSessionId());

		runAsync(new Runnable() {
			@Override
			public void run() {
				LogoutRequest request = new LogoutRequest(context,
						ProtocolTokens.PROTOCOL_LOGOUT, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Sends the current username with the new email; the reply is delivered as an ApiResult.
	 */
	public static void bindEmail(final Context context, final String email,
			final ResultCallback<ApiResult> callback) {
		final Map<String, String> params = baseParams(context);
		UserData u = DataManager.getInstance().getUserData(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_BIND_EMAIL));

		params.put(KEY_USER_ID, String.valueOf(u.getUserId()));
		params.put(KEY_SESSION_ID, u.getSessionId());
		params.put(KEY_USERNAME, u.getUsername());
		params.put(KEY_EMAIL, email);

		runAsync(new Runnable() {
			@Override
			public void run() {
				BindEmailRequest request = new BindEmailRequest(context,
						ProtocolTokens.PROTOCOL_BIND_EMAIL, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Sends a Google purchase for server validation, with its purchase token, order number, Google
	 * order number, product id and this app's package name. With runOnNewThread false, the request
	 * is built and send is called inline on the calling thread.
	 */
	public static void verifyPurchase(final Context context,
			final OrderInfo orderInfo, final ResultCallback<Boolean> callback,
			boolean runOnNewThread) {
		final Map<String, String> params = baseParams(context);
		GlobalData g = DataManager.getInstance().getGlobalData(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_VERIFY_PURCHASE));

		params.put(KEY_USER_ID, String.valueOf(g.getUserData().getUserId()));
		params.put(KEY_SESSION_ID, g.getUserData().getSessionId());
		params.put(KEY_APP_SERVER_ID, orderInfo.getServerId());

		params.put(KEY_TOKEN, orderInfo.getToken());
		params.put(KEY_ORDER_NUM, orderInfo.getOrder());
		params.put(KEY_GOOGLE_ORDER_NUM, orderInfo.getGoogleOrderNum());
		params.put(KEY_PRODUCT_ID, orderInfo.getProductId());
		params.put(KEY_PACKAGE_NAME, context.getPackageName());

		dispatch(new Runnable() {
			@Override
			public void run() {
				VerifyPurchaseRequest request = new VerifyPurchaseRequest(
						context, ProtocolTokens.PROTOCOL_VERIFY_PURCHASE,
						callback);
				request.send(params);
			}
		}, runOnNewThread);
	}

	/**
	 * The Facebook user id and access token take the place of username and password; the reply is
	 * parsed by the same LoginRequest type as the other logins.
	 */
	public static void loginFacebook(final Context context,
			final String userId, final String accessToken,
			final ResultCallback<UserData> callback) {
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_LOGIN_FACEBOOK));
		params.put(KEY_FB_USER_ID, userId);
		params.put(KEY_ACCESS_TOKEN, accessToken);

		params.put(KEY_IOS_FLAG, "0");
		params.put(KEY_APP_SERVER_ID, "0");
		params.put(KEY_IMSI, DeviceUtils.getImsi(context));
		params.put(KEY_RESOLUTION, DeviceUtils.getResolution(context));

		runAsync(new Runnable() {
			@Override
			public void run() {
				LoginRequest request = new LoginRequest(context,
						ProtocolTokens.PROTOCOL_LOGIN_FACEBOOK, callback);
				request.send(params);
			}
		});
	}

	/**
	 * The caller's type number goes out as "type", and the reply reaches the callback as a plain
	 * String.
	 */
	public static void fetchInfo(final Context context, final int type,
			final ResultCallback<String> callback) {
		GlobalData g = DataManager.getInstance().getGlobalData(context);
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_FETCH_INFO));
		params.put(KEY_TYPE, String.valueOf(type));
		params.put(KEY_USER_ID, String.valueOf(g.getUserData().getUserId()));
		params.put(KEY_SESSION_ID, g.getUserData().getSessionId());

		runAsync(new Runnable() {
			@Override
			public void run() {
				FetchInfoRequest request = new FetchInfoRequest(context,
						ProtocolTokens.PROTOCOL_FETCH_INFO, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Reports role data: the info type goes under dataflag, the role level and name under level
	 * and rolename, and the extra text under extend. No reply data is returned.
	 */
	public static void collectInfo(final Context context,
			final IGCollectInfo info, final ResultCallback<Void> callback) {
		final Map<String, String> params = baseParams(context);
		GlobalData g = DataManager.getInstance().getGlobalData(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_COLLECT_INFO));
		params.put(KEY_APP_ID, g.getAppId());
		params.put(KEY_USER_ID, String.valueOf(g.getUserData().getUserId()));

		params.put(KEY_SESSION_ID, g.getUserData().getSessionId());
		params.put(KEY_DATA_FLAG, String.valueOf(info.getType()));
		params.put(KEY_APP_SERVER_ID, info.getServerId());
		params.put(KEY_LEVEL, info.getRoleLevel());

		params.put(KEY_ROLE_NAME, info.getRoleName());
		params.put(KEY_EXTEND, info.getExtra());

		runAsync(new Runnable() {
			@Override
			public void run() {
				SimpleRequest request = new SimpleRequest(context,
						ProtocolTokens.PROTOCOL_COLLECT_INFO, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Uses no userid or sessionid, only the given username and email.
	 */
	public static void sendUserEmail(final Context context,
			final String username, String email,
			final ResultCallback<Void> callback) {
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_USER_EMAIL));
		params.put(KEY_USERNAME, username);
		params.put(KEY_EMAIL, email);

		runAsync(new Runnable() {
			@Override
			public void run() {
				SimpleRequest request = new SimpleRequest(context,
						ProtocolTokens.PROTOCOL_USER_EMAIL, callback);
				request.send(params);
			}
		});
	}

	/**
	 * Sends only the common fields and the protocol; the product list comes back from
	 * QueryProductsRequest.
	 */
	public static void queryGoogleProducts(final Context context,
			final ResultCallback<List<GoogleProductInfo>> callback) {
		DataManager.getInstance().getGlobalData(context);
		final Map<String, String> params = baseParams(context);
		params.put(KEY_PROTOCOL,
				String.valueOf(ProtocolTokens.PROTOCOL_GOOGLE_PRODUCTS));

		runAsync(new Runnable() {
			@Override
			public void run() {
				QueryProductsRequest request = new QueryProductsRequest(
						context, ProtocolTokens.PROTOCOL_GOOGLE_PRODUCTS,
						callback);
				request.send(params);
			}
		});
	}

	/**
	 * Always passes null, so each request gets its own new map and no two calls share one.
	 */
	private static Map<String, String> baseParams(Context context) {
		return addCommonParams(context, null);
	}

	// Adds the app and device parameters sent with every request.
	private static Map<String, String> addCommonParams(Context context,
			Map<String, String> paramMap) {
		if (paramMap == null) {
			paramMap = new HashMap<String, String>();
		}
		GlobalData global = DataManager.getInstance().getGlobalData(context);
		paramMap.put(KEY_APP_ID, global.getAppId());
		paramMap.put(KEY_PACKET_ID, global.getPacketId());
		paramMap.put(KEY_GAME_VERSION, DeviceUtils.getPackageVersion(context));
		// Sent as 200, the constant kept in ErrorMessages.
		paramMap.put(KEY_SDK_VERSION_ID, String.valueOf(ErrorMessages.SDK_VERSION_ID));
		paramMap.put(KEY_SYS_VERSION, DeviceUtils.getSysVersion());
		paramMap.put(KEY_PLATFORM, DeviceUtils.getPlatform());
		paramMap.put(KEY_LANGUAGE, DeviceUtils.getLanguage());
		paramMap.put(KEY_IMEI, DeviceUtils.getImei(context));
		paramMap.put(KEY_MODEL, DeviceUtils.getModel());
		paramMap.put(KEY_DEVICE_CODE, DeviceUtils.getDeviceCode(context));
		return paramMap;
	}

	/**
	 * MD5 of the app id, a "|" and the sign key; an app id "1001" with key "k" hashes the text
	 * "1001|k".
	 */
	private static String sign(Context context) {
		GlobalData global = DataManager.getInstance().getGlobalData(context);
		String origin = global.getAppId() + "|" + global.getSignKey();
		return Md5Utils.toMD5(origin);
	}

	private static void runAsync(Runnable r) {
		dispatch(r, true);
	}

	// Runs on the shared thread pool, or on the calling thread if newThread is false.
	private static void dispatch(Runnable r, boolean newThread) {
		// A null Runnable is dropped silently, so no callback would ever fire for it.
		if (r == null) {
			return;
		}
		if (newThread) {
			ThreadUtils.getExecutor().execute(r);
		} else {
			r.run();
		}
	}
}
