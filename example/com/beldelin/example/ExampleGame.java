package com.beldelin.example;

import com.beldelin.spark.SparkActivity;
import com.beldelin.spark.SparkSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An example Unity game: it launches SparkActivity and logs in through SparkSDK, then prints what
 * the game received. Run: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() {
        Robolectric.buildActivity(SparkActivity.class).setup();
        SparkSDK.Login();
        for (String[] message : UnityPlayer.messages) {
            System.out.println("Game received: " + message[0] + "." + message[1] + " " + message[2]);
        }
    }
}
