package com.melberel.google.util;

import java.util.List;

/**
 * The owned, unconsumed in-app items found by BillingHelper.queryInventoryAsync.
 */
public class InventoryData {

    private final List<PurchaseRecord> purchaseList;

    public InventoryData(List<PurchaseRecord> purchaseList) {
        this.purchaseList = purchaseList;
    }

    public List<PurchaseRecord> getPurchaseList() {
        return purchaseList;
    }
}
