/*
 * Robolectric tests of the points screens: the query screen's total, its per-market rows and the
 * intent it starts for one market; the detail screen's default listing for the current month and
 * for one day chosen in its date picker; and the detail adapter's sign and colour for positive,
 * negative and zero points. Screens are opened with the static helpers and ALICE_CARD from
 * VipCardTest. Rows are read through each list's adapter, and the inherited waitFor polls for
 * answers that arrive asynchronously.
 */
package com.garravio.brinotra.vipcard;

import static com.garravio.brinotra.vipcard.VipCardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.AppTest;
import com.garravio.brinotra.R;
import com.garravio.brinotra.vipcard.wfj.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Points per market, records by date, signs and colours. */
public class PointsTest extends AppTest {

    /** each row's texts at ids, joined by " " */
    private static List<String> rows(ListView list, int... ids) {
        // Each row is built with getView and a null convertView, so it can be read whether or not
        // the list was laid out. For example, name and points ids on a row showing 一号店 and 270积分
        // give "一号店 270积分".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) texts.add(((TextView) row.findViewById(id)).getText().toString());
            out.add(String.join(" ", texts));
        }
        return out;
    }

    @Test
    public void queryShowsTotalAndMarketsAndOpensOne() {
        WfjbhPointsQureyActivity a = open(WfjbhPointsQureyActivity.class, "cardNumber", ALICE_CARD);
        // The total arrives asynchronously, so the test polls until the rich text holds the whole
        // string before it reads the market list.
        waitFor("the total", () -> text(a, R.id.wfjbh_points_qurey_rich_textview).equals("黑钻积分：320积分"));
        ListView list = findList(a);
        assertEquals(List.of("一号店 270积分", "二号店 50积分"),
                rows(list, R.id.wfjbh_points_qurey_item_name, R.id.wfjbh_points_qurey_item_points));
        // Position 1 is the second market row. Its intent must carry the card number and that
        // market's code M02, which are the two extras the detail screen is opened with.
        list.performItemClick(null, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WfjbhPointsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ALICE_CARD, i.getStringExtra("cardNumber"));
        assertEquals("M02", i.getStringExtra("mkt"));
    }

    @Test
    public void detailListsThisMonthThenAPickedDay() {
        // Dates come from the device clock, as the expected rows do, so the test holds in any
        // month; last is the month before today.
        LocalDate today = LocalDate.now(), last = today.minusMonths(1);
        WfjbhPointsDetailActivity a = open(WfjbhPointsDetailActivity.class, "cardNumber", ALICE_CARD, "mkt", "M01");
        // The label shown on opening is zero-padded (%02d), while the label after a pick below is
        // not, so each format is asserted as the screen writes it.
        assertEquals(String.format("%d年%02d月%02d日", today.getYear(), today.getMonthValue(), today.getDayOfMonth()),
                text(a, R.id.wfjbh_points_detail_qurey_date_text));
        int[] ids = { R.id.wfjbh_points_detail_item_name_text, R.id.wfjbh_points_detail_item_when_and_where_text };
        ListView month = findList(a);
        waitFor("this month", () -> month.getAdapter().getCount() > 0);
        // Rows come newest first, so the day-28 record precedes the day-1 one. withDayOfMonth(28)
        // is valid in every month, since none has fewer than 28 days.
        assertEquals(List.of("积分兑换礼品 " + today.withDayOfMonth(28) + " 一号店", // day 28 counts even if later
                "购物积分 " + today.withDayOfMonth(1) + " 一号店"), rows(month, ids));

        // lengthOfMonth gives 28 to 31. In a March run, for example, this is 28 or 29 February, so
        // the record is expected on the last real day of that month.
        LocalDate day = last.withDayOfMonth(last.lengthOfMonth()); // the record of "day 31" last month
        click(a, R.id.wfjbh_points_detail_qurey_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, hence getMonthValue() - 1; the positive button
        // then applies the date.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        assertEquals(day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日",
                text(a, R.id.wfjbh_points_detail_qurey_date_text));
        ListView picked = findList(a);
        waitFor("that day", () -> picked.getAdapter().getCount() > 0);
        // Only the single record of the picked day must be listed, so the query is narrowed from a
        // month to one day.
        assertEquals(List.of("生日双倍积分 " + day + " 一号店"), rows(picked, ids));
    }

    @Test
    public void detailRowsShowSignedPointsInColour() throws Exception {
        // Three bare rows with points 20, -5 and 0 test the adapter on its own, without a screen
        // or a server.
        ArrayList<JSONObject> list = new ArrayList<>();
        for (String p : new String[] { "20", "-5", "0" })
            list.add(new JSONObject().put("pn", "x").put("p", p));
        WfjbhPointsDetailAdapter adapter = new WfjbhPointsDetailAdapter(context(), list);
        int green = context().getColor(R.color.green_text), red = context().getColor(R.color.red_text);
        assertPoints(adapter.getView(0, null, null), "+20积分", green);
        assertPoints(adapter.getView(1, null, null), "-5积分", red);
        // Zero gets no plus sign and shows in red, like a negative value, so only values above
        // zero are shown green with a "+".
        assertPoints(adapter.getView(2, null, null), "0积分", red);
    }

    private static void assertPoints(View row, String shown, int colour) {
        TextView points = row.findViewById(R.id.wfjbh_points_detail_item_point_rich_text);
        assertEquals(shown, points.getText().toString());
        // Only spans over the first character are read, so the colour must start at the sign or
        // the first digit; spans[0] throws if no span covers that character.
        ForegroundColorSpan[] spans = ((Spanned) points.getText()).getSpans(0, 1, ForegroundColorSpan.class);
        assertEquals(colour, spans[0].getForegroundColor());
    }
}
