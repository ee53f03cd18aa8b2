package com.beldelin.platform.android;

/**
 * Stand-in for the maker's SMS billing channel.
 */
public class BeldelinSmsProxy {
    public static String getChannel() {
        return "sms";
    }
}
