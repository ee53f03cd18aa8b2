package com.beldelin.example;

import android.provider.Settings;

import com.beldelin.spark.SparkActivity;
import com.beldelin.spark.SparkSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An example Unity game: it launches SparkActivity and logs in through SparkSDK with the device's
 * own account, then prints what the game received. Run: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() {
        // the device id that the sign-in SDK makes the device's own account from
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        Robolectric.buildActivity(SparkActivity.class).setup();
        SparkSDK.Login();
        for (String[] message : UnityPlayer.messages) {
            System.out.println("Game received: " + message[0] + "." + message[1] + " " + message[2]);
        }
    }
}
