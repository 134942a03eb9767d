/*
 * Checks GrouponListActivity and its GrouponListAdapter against the server's deal list. It covers
 * row texts and visibility, the struck-through market price, and the once-a-second redraw driven
 * by the adapter's start. It also covers opening the details and the countdown texts worked out
 * from each deal's ct, st, et and rc fields. A field shown as "-" is a view that is not VISIBLE.
 * Mall 47 uses its own row layout.
 */
package com.garravio.brinotra.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.AppTest;
import com.garravio.brinotra.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GrouponTest extends AppTest {

    /**
     * The format of the ct, st and et fields in each deal.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Returns "-" for a view that is GONE or INVISIBLE, so visibility and text can be compared
        // in one string.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void listShowsDealsTicksAndOpensTheDetails() {
        ActivityController<GrouponListActivity> controller = Robolectric.buildActivity(GrouponListActivity.class).setup();
        ListView list = findList(controller.get());
        waitFor("deals", () -> list.getAdapter().getCount() == 9);
        View row = list.getAdapter().getView(0, null, list);
        // First row: name, current price, discount and market price are shown, while the bought
        // count is hidden.
        assertEquals("双人下午茶|￥68.0|6.8折|￥100.0|-", text(row, R.id.groupon_list_item_v2_groupon_name_text) + "|"
                + text(row, R.id.groupon_list_item_v2_cur_price_text) + "|" + text(row, R.id.groupon_list_item_v2_discount_text)
                + "|" + text(row, R.id.groupon_list_item_v2_commmon_market_price_text) + "|"
                + text(row, R.id.groupon_list_item_v2_commmon_bought_count_text));
        assertTrue((((TextView) row.findViewById(R.id.groupon_list_item_v2_commmon_market_price_text)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.groupon_list_item_v2_left_icon).getVisibility());
        // The fifth row shows its bought count; the eighth row has no timer but keeps the left
        // icon, and the ninth hides that icon.
        assertEquals("12人已团", text(list.getAdapter().getView(4, null, list), R.id.groupon_list_item_v2_commmon_bought_count_text));
        View reservation = list.getAdapter().getView(7, null, list);
        assertEquals("-", text(reservation, R.id.groupon_list_item_v2_timer));
        assertEquals(View.VISIBLE, reservation.findViewById(R.id.groupon_list_item_v2_left_icon).getVisibility());
        assertEquals("-", text(list.getAdapter().getView(8, null, list), R.id.groupon_list_item_v2_left_icon));

        // one redraw a second, however often the list loads; none once the screen has closed
        int[] redraws = { 0 };
        // Counts every onChanged call, that is, every redraw of the list.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        ((GrouponListAdapter) list.getAdapter()).start();
        // The screen already called start once and the test calls it again; if each call added its
        // own ticker, 3 s would give 6 redraws, so exactly 3 shows that only one ticker runs.
        redraws[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, redraws[0]);

        // Position 3 opens the fourth deal; next checks the started class and builds that
        // activity.
        list.performItemClick(list, 3, 3);
        GrouponDetailsActivity details = next(controller.get(), GrouponDetailsActivity.class);
        waitFor("details", () -> ((TextView) details.findViewById(R.id.groupon_details_name)).length() > 0);
        assertEquals("鲜榨果汁", ((TextView) details.findViewById(R.id.groupon_details_name)).getText().toString());
        assertEquals("￥9.9", ((TextView) details.findViewById(R.id.groupon_details_price)).getText().toString());
        details.findViewById(R.id.new_back).performClick();
        assertTrue(details.isFinishing());

        // After destroy the ticker must stop: three more seconds give no onChanged at all.
        controller.pause().stop().destroy();
        redraws[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, redraws[0]);
    }

    /**
     * Builds a deal relative to the real clock: ct is now, st and et are now plus the given
     * minutes, and rc is the remaining count; deal(30, 300, 1) starts in 30 minutes and ends in 5
     * hours.
     */
    private static JSONObject deal(long startMinutes, long endMinutes, int remain) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("ms", 1).put("rc", remain).put("ct", TIME.format(new Date(now)))
                .put("st", TIME.format(new Date(now + startMinutes * 60000)))
                .put("et", TIME.format(new Date(now + endMinutes * 60000))).put("op", 10).put("gp", 5);
    }

    @Test
    public void timerTexts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // In order: starts in 90 minutes, starts in 3 days, starts in 30 minutes, started an hour
        // ago and ends in 25 hours, started but with rc 0, and ended an hour ago.
        ArrayList<JSONObject> deals = new ArrayList<JSONObject>(List.of(deal(90, 600, 1), deal(4320, 5000, 1),
                deal(30, 300, 1), deal(-60, 1500, 1), deal(-60, 120, 0), deal(-600, -60, 1)));
        GrouponListAdapter adapter = new GrouponListAdapter(activity, deals);
        FrameLayout parent = new FrameLayout(activity);
        String[] timers = new String[deals.size()];
        for (int i = 0; i < timers.length; i++)
            timers[i] = text(adapter.getView(i, null, parent), R.id.groupon_list_item_v2_timer);

        String start = deals.get(0).getString("st");
        // A start 90 minutes ahead may fall after midnight, so the expected day word depends on
        // whether its date is today's.
        String day = start.substring(0, 10).equals(TIME.format(new Date()).substring(0, 10)) ? "今天" : "明天";
        assertEquals(day + start.substring(11, 16) + "开抢", timers[0]);
        assertEquals(deals.get(1).getString("st").substring(0, 10) + "开抢", timers[1]);
        // Formatting drops milliseconds and a few seconds may pass before drawing, so 30 minutes
        // reads as 00:30:00 or 00:29:5x, and 1500 minutes, that is 25 hours, reads as 25:00:00 or
        // 24:59:5x.
        assertTrue(timers[2], timers[2].matches("距开始00:(29:5\\d|30:00)"));
        assertTrue(timers[3], timers[3].matches("离结束(24:59:5\\d|25:00:00)"));
        assertEquals("抢光了", timers[4]);
        assertEquals("已结束", timers[5]);

        // After 1.1 s a freshly built deal, with a new ct, replaces row 2; counting from that ct
        // gives about 30:00 rather than 29:58.
        Thread.sleep(1100); // a reload counts from its own "ct", not from the first draw
        deals.set(2, deal(30, 300, 1));
        adapter.start();
        assertTrue(text(adapter.getView(2, null, parent), R.id.groupon_list_item_v2_timer).matches("距开始00:(29:59|30:00)"));
    }

    @Test
    public void mall47ShowsItsOwnRows() {
        signIn(null, "47");
        // Mall 47's second row hides its timer, bought count and common market price, and shows
        // its own hot marker and a market price that starts with the currency sign.
        ListView list = findList(Robolectric.buildActivity(GrouponListActivity.class).setup().get());
        waitFor("deals", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("-|-|-", text(row, R.id.groupon_list_item_v2_timer) + "|"
                + text(row, R.id.groupon_list_item_v2_commmon_bought_count_text) + "|"
                + text(row, R.id.groupon_list_item_v2_commmon_market_price_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.groupon_list_item_v2_guanggu_right_hot).getVisibility());
        assertTrue(text(row, R.id.groupon_list_item_v2_guanggu_market_price_text).startsWith("￥"));
    }
}
