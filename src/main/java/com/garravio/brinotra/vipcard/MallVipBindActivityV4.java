/*
 * Hosts the card-binding fragment as the whole content of an otherwise empty activity.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 绑定会员卡界面
 */
public class MallVipBindActivityV4 extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, so replace swaps out any restored fragment
        // instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MallVipBindFragmentV4()).commit();
    }
}
