/*
 * Builds the list of Google Play products from three parallel comma-separated strings in the
 * reply: prices, cpgoods and goods. Entry i of each list forms one GoogleProductInfo, and
 * parsePrice converts the price from hundredths to whole units.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.bean.GoogleProductInfo;
import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Google Pay 商品信息解析器。
 */
public class GooglePayProductParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("GooglePayProductParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseProducts(json);
    }

    public GooglePayProductParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected List<GoogleProductInfo> parseProducts(JSONObject json) {

        List<GoogleProductInfo> products = new ArrayList<GoogleProductInfo>();

        try {
            // The lists are matched by position and prices sets the count. If cpgoods or goods has
            // fewer entries, the index goes out of bounds, the catch logs it, and null is
            // delivered in place of a partial list. For example, prices "99,499", cpgoods "a,b"
            // and goods "x,y" give two products priced 0.99 and 4.99.
            String[] prices = JsonUtils.getString(json, "prices").split(",");
            String[] cpGoods = JsonUtils.getString(json, "cpgoods").split(",");
            String[] googleGoods = JsonUtils.getString(json, "goods").split(",");

            for (int i = 0; i < prices.length; i++) {
                GoogleProductInfo product = new GoogleProductInfo(parsePrice(prices[i]), cpGoods[i], googleGoods[i]);
                LogUtils.d(TAG, "GoogleProductInfo: " + product);
                products.add(product);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "parseJson: error: ", e);
            products = null;
        }

        return products;
    }

    /**
     * 转换价格。
     *
     * @param priceStr 原始价格
     * @return 原始价格除以100，保留两位小数
     */
    private float parsePrice(String priceStr) {
        // Divides by 100 at scale 2, rounding half up, so "199" becomes 1.99 and "12.345" becomes
        // 0.12 from 0.12345. A price that is not a number throws here and makes the whole list
        // null.
        return new BigDecimal(priceStr).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
