/*
 * Hosts ActivitiesMainFragmentV5, built with this activity, as the whole content of the screen by
 * replacing android.R.id.content in onCreate.
 */
package com.garravio.brinotra.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 活动界面
 */
public class ActivitiesMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ActivitiesMainFragmentV5(this)).commit();
    }
}
