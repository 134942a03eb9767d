/*
 * Opens the app's home screen and sends each of its four buttons to another screen: activities,
 * group buys, the card list, or the mall VIP card screen. onCreate makes this activity the click
 * listener for all four buttons, and onClick picks the target and starts it.
 */
package com.garravio.brinotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.activity.ActivitiesMainActivity;
import com.garravio.brinotra.base.BaseSplashActivity;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.wfj.WfjbhMyVipCardsListActivity;

/**
 * 启动界面: 活动, 团购, 我的卡包, 会员卡
 */
public class MainActivity extends BaseSplashActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_activities).setOnClickListener(this);
        findViewById(R.id.main_groupon).setOnClickListener(this);
        findViewById(R.id.main_cards).setOnClickListener(this);
        findViewById(R.id.main_vipcard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.main_activities) {
            intent = new Intent(this, ActivitiesMainActivity.class);
        } else if (v.getId() == R.id.main_groupon) {
            intent = new Intent(this, GrouponListActivity.class);
        } else if (v.getId() == R.id.main_cards) {
            intent = new Intent(this, WfjbhMyVipCardsListActivity.class);
        } else {
            // Any click not matched above lands here, so the VIP card button and any other view
            // using this listener open the mall card screen. The mall id is passed as an int, and
            // a saved id that is not a number becomes 0.
            intent = new Intent(this, MallVipCardMainActivity.class);
            intent.putExtra("mid", Common.checkMall(this));
        }
        startActivity(intent);
    }
}
