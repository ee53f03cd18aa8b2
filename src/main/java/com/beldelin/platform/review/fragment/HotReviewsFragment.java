/*
 * Review list fragment that sets the inherited type to "hot" in onCreate, before onCreateView
 * starts loading.
 */
package com.beldelin.platform.review.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class HotReviewsFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = "hot";
    }
}
