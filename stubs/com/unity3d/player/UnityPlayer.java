package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer: each message to the game is printed and kept in
 * messages as {gameObject, method, message}, so a run can read what the game received.
 */
public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + "." + method + " " + msg);
        messages.add(new String[]{obj, method, msg});
    }
}
