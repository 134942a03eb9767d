/*
 * Checks that each of MainActivity's four entry buttons starts the expected screen. It also checks
 * that the activity's lifecycle sends the right behaviour reports: on first display, on a return
 * from inside the app, on a return from the background, and on closing toward a web page. Reports
 * are compared in the "event:from>to" form built by AppTest.reports.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garravio.brinotra.activity.ActivitiesMainActivity;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.wfj.WfjbhMyVipCardsListActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void entriesOpenTheirScreens() {
        signIn("tok-alice", "27");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and screens are parallel arrays: clicking the i-th button must start the i-th class.
        int[] ids = { R.id.main_activities, R.id.main_groupon, R.id.main_cards, R.id.main_vipcard };
        Class<?>[] screens = { ActivitiesMainActivity.class, GrouponListActivity.class,
                WfjbhMyVipCardsListActivity.class, MallVipCardMainActivity.class };
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // Clicked a second time because the loop already consumed the first start; the stored mall
        // "27" must arrive as int extra 27, with -1 meaning the extra is missing.
        main.findViewById(R.id.main_vipcard).performClick();
        assertEquals(27, shadowOf(main).getNextStartedActivity().getIntExtra("mid", -1));
    }

    @Test
    public void launchScreenReportsItsSteps() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh launch sends both AppStart and GoForward with an empty from field, and pushes
        // its own name as the only history entry.
        assertTrue(reports(2).containsAll(List.of("AppStart:>MainActivity", "GoForward:>MainActivity")));
        assertEquals(List.of("MainActivity"), Common.getPreActivityList());

        // back from another screen of the app
        controller.pause().stop().restart().start().resume();
        assertTrue(reports(3).contains("GoBack:MainActivity>MainActivity"));

        // back from the background: a new app start
        inBackground();
        controller.pause().stop().restart().start().resume();
        assertTrue(reports(4).contains("AppStart:MainActivity>MainActivity"));

        // opened from a web page: closing reports the return to it and pops the screen
        Common.getPreActivityList().add(0, "http://m.partner-three.example/page");
        controller.pause().stop().destroy();
        assertTrue(reports(5).contains("GoBackToWeb:MainActivity>http://m.partner-three.example/page"));
        assertEquals(List.of("http://m.partner-three.example/page"), Common.getPreActivityList());
        // Nothing was signed in for this test, so the first report carries no _token parameter.
        assertFalse(server.behaviors().get(0).containsKey("_token"));
    }
}
