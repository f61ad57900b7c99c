package com.melberel.google.util;

/**
 * Outcome of one billing call, with Play billing's response codes (0 ok, 1 user cancelled,
 * 7 item already owned, 8 item not owned, ...).
 */
public class BillingResult {

    private static final String[] DESCRIPTIONS = {"OK", "User cancelled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    private final int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        String description = response >= 0 && response < DESCRIPTIONS.length ? DESCRIPTIONS[response] : "Unknown error";
        return description + " (response: " + response + ")";
    }
}
