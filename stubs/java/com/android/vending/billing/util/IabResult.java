// Stand-in for the in-app billing result: a response code (0 = success) and a message.
package com.android.vending.billing.util;

public final class IabResult {

    private final int response;
    private final String message;

    /**
     * Package-private here; the library's constructor is public.
     */
    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
