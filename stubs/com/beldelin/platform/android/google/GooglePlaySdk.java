package com.beldelin.platform.android.google;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the maker's Google Play billing helper: product details come back at once, one
 * JSON object {"productId": id} per id asked for.
 */
public class GooglePlaySdk {
    private static GooglePlaySdk instance = null;

    public interface FinishedListener<T> {
        void onFinished(int code, String msg, T result);
    }

    public static GooglePlaySdk getInstance() {
        if (instance == null) {
            instance = new GooglePlaySdk();
        }
        return instance;
    }

    public void getSkuDetails(Activity activity, ArrayList<String> productIds, FinishedListener<ArrayList<String>> listener) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String productId : productIds) {
                details.add(new JSONObject().put("productId", productId).toString());
            }
        } catch (JSONException e) {
        }
        listener.onFinished(0, "", details);
    }
}
