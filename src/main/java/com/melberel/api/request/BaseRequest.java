/*
 * Performs one blocking HTTP POST for a protocol and routes the response into a subclass-supplied
 * parser. send picks the address through getUrl, form-encodes the parameters, writes them, and
 * reads a 200 response into a string that is passed to createParser().parse. The parser is built
 * with this request as its ParserCallback, so its results come back through onSuccess, which first
 * calls the subclass hook onSaved and then the caller's callback, or through onError. Each failure
 * detected in send itself is turned into an ErrorMessages code plus its localized message.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ErrorMessages;
import com.melberel.api.ProtocolTokens;
import com.melberel.api.ResultCallback;
import com.melberel.bean.InitData;
import com.melberel.core.Constants;
import com.melberel.core.DataManager;
import com.melberel.parser.BaseParser;
import com.melberel.parser.ParserCallback;
import com.melberel.util.IoUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 请求基类：把参数以表单(UTF-8)POST到协议对应的地址，响应交给解析器，结果经回调分发。
 * 子类提供解析器，并可在成功时保存结果。
 */
public abstract class BaseRequest<T> implements ParserCallback<T> {
    private static final String TAG = LogUtils.getTag("BaseRequest");

    protected final Context context;
    protected final int protocol;
    private final ResultCallback<T> callback;

    protected BaseRequest(Context context, int protocol, ResultCallback<T> callback) {
        // Only the application context is kept, so a request never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.protocol = protocol;
        this.callback = callback;
    }

    protected abstract BaseParser<T> createParser();

    /**
     * 成功后、回调前保存结果
     */
    protected void onSaved(T data) {
    }

    /**
     * Runs on the calling thread and blocks for up to the 10 s connect plus 15 s read timeouts, so
     * it must not be called on the main thread. Every path either hands the body to the parser and
     * returns, or ends in one onError call.
     */
    public void send(Map<String, String> params) {
        String url = getUrl();
        // A null or empty address, for example a pay request made before any init data is cached,
        // fails at once with ERROR_REQUEST_PARAM and opens no connection.
        if (StringUtils.isEmpty(url)) {
            onError(ErrorMessages.ERROR_REQUEST_PARAM, ErrorMessages.getMessage(context, ErrorMessages.ERROR_REQUEST_PARAM));
            return;
        }
        HttpURLConnection conn = null;
        // Assigned on every path that leaves the try block without returning, so the final onError
        // always has a code.
        int errorCode;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(encode(params).getBytes(Constants.Network.encoding));
            // The request body must be fully written and closed before getResponseCode, because
            // that call is what sends the request.
            IoUtils.close(out);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String body = read(conn.getInputStream());
                if (!StringUtils.isEmpty(body)) {
                    // This return skips the onError at the end; from here on, the parser decides
                    // which callback method is called.
                    createParser().parse(body);
                    return;
                }
                // An HTTP 200 response with an empty body counts as an error of its own, separate
                // from a failed request.
                errorCode = ErrorMessages.ERROR_RECEIVE_NULL_DATA;
            } else {
                LogUtils.w(TAG, protocol + ": HTTP " + conn.getResponseCode());
                errorCode = ErrorMessages.ERROR_REQUEST_FAIL;
            }
        } catch (UnknownHostException | ConnectException e) {
            LogUtils.w(TAG, protocol + ": network error", e);
            errorCode = ErrorMessages.ERROR_NETWORK_DISCONNECTED;
        } catch (Exception e) {
            LogUtils.w(TAG, protocol + ": request error", e);
            errorCode = ErrorMessages.ERROR_REQUEST_FAIL;
        } finally {
            // Runs on success and on failure, so the connection is released even after parse
            // returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
        onError(errorCode, ErrorMessages.getMessage(context, errorCode));
    }

    /**
     * activate、init发往init地址；其余发往init数据给出的账号、业务或上报地址
     */
    private String getUrl() {
        // ACTIVATE and INIT fall through to the same fixed init address, because they run before
        // any init data exists.
        switch (protocol) {
            case ProtocolTokens.PROTOCOL_ACTIVATE:
            case ProtocolTokens.PROTOCOL_INIT:
                return Constants.ServerUrls.initUrl;
        }
        // Every other protocol needs cached init data; without it, null is returned, which send
        // reports as ERROR_REQUEST_PARAM.
        InitData initData = DataManager.getInstance().getInitData(context);
        if (initData == null) {
            return null;
        }
        switch (protocol) {
            case ProtocolTokens.PROTOCOL_PAY:
            case ProtocolTokens.PROTOCOL_VERIFY_PURCHASE:
            case ProtocolTokens.PROTOCOL_GOOGLE_PRODUCTS:
                return initData.getBusinessUrl();
            case ProtocolTokens.PROTOCOL_COLLECT_INFO:
                return initData.getReportUrl();
            // Any protocol not listed above, login and logout among them, goes to the login
            // address.
            default:
                return initData.getLoginUrl();
        }
    }

    /**
     * Builds key=value pairs joined by '&', in the map's own iteration order. For example, {a="x
     * y", b=null} becomes "a=x+y&b=": a null value is sent as empty, and URLEncoder turns a space
     * into '+'.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), Constants.Network.encoding)).append('=')
                    .append(URLEncoder.encode(value, Constants.Network.encoding));
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream in 4096-byte chunks and decodes it with Constants.Network.encoding;
     * the stream is closed even when a read fails.
     */
    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString(Constants.Network.encoding);
        } finally {
            IoUtils.close(in);
        }
    }

    @Override
    public void onSuccess(T data) {
        // The subclass saves its state before the caller is told, so the callback already sees the
        // updated cache. A null callback is allowed and only skips the notification.
        onSaved(data);
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onError(errorCode, errorMsg);
        }
    }
}
