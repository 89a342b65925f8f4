// Stand-in for the ad SDK's AdError (com.facebook.ads, not served by any registry here):
// a() is the error code, b() the message.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
