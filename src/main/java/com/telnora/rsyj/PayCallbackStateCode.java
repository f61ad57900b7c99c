/*
 * Fixed payment outcome codes: cancel is 0, success is 1, and failure is -1.
 */
package com.telnora.rsyj;

/**
 * Codes passed to MainActivity.OnSDKPay.
 */
public class PayCallbackStateCode {
    public static final int Cancel = 0;
    public static final int Success = 1;
    public static final int Fail = -1;
}
