package com.telnora.rsyj;

/**
 * Codes passed to MainActivity.OnSDKPay. YiWanForeignSDK passes the same literal values 1, 0 and
 * -1.
 */
public class PayCallbackStateCode {
    public static final int Cancel = 0;
    public static final int Success = 1;
    public static final int Fail = -1;
}
