package com.beldelin.platform.android.google;

/**
 * Stand-in for the maker's remote-message (push) service: keeps whether messages are received.
 */
public class MessagingService {
    public static boolean isReceiverMsg = true;

    public static void setIsReceiverMsg(boolean enabled) {
        isReceiverMsg = enabled;
    }
}
