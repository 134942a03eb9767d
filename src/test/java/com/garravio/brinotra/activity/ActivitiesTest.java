/*
 * Drives ActivitiesMainActivity, whose tab row and filter row choose the activity list that the
 * fragment tagged "activities" loads from the server. Helpers read the child texts of a row and
 * click a child by its text. Another helper sums up the fragment as its "type,cid,scid" arguments
 * plus the loaded names, so each step can be asserted as one string. The tests also cover
 * recreation, the plain header for mall 27, and mall 47, whose answer builds no tabs and no
 * fragment.
 */
package com.garravio.brinotra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.AppTest;
import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivitiesTest extends AppTest {

    /**
     * Reassigned after recreate, because the rebuilt activity is a new instance.
     */
    private ActivitiesMainActivity screen;

    /** The tabs' row, or the filter's row inside its scroll view. */
    private ViewGroup row(int id) {
        View view = screen.findViewById(id);
        // The filter id names a HorizontalScrollView whose single child holds the buttons, while
        // the tab id names the row itself.
        return (ViewGroup) (view instanceof HorizontalScrollView ? ((ViewGroup) view).getChildAt(0) : view);
    }

    private List<String> texts(int groupId) {
        ViewGroup group = row(groupId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++)
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    private void click(int groupId, String text) {
        // An unknown text gives index -1, for which getChildAt returns null, so the click throws.
        row(groupId).getChildAt(texts(groupId).indexOf(text)).performClick();
    }

    /** The content's arguments "type,cid,scid" and, once loaded, the names of its activities. */
    private String content(int rows) {
        // Idles first so that a pending fragment transaction has committed before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("activities");
        Bundle args = fragment.getArguments();
        ListView list = findList(fragment.getView());
        // Waits for the exact count, so a list that stays larger or smaller fails by timeout.
        waitFor(rows + " activities", () -> list.getAdapter().getCount() == rows);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows; i++)
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("n"));
        return args.getInt("type") + "," + args.getInt("cid") + "," + args.getInt("scid") + " " + names;
    }

    @Test
    public void tabsAndFilterChooseTheActivities() {
        var controller = Robolectric.buildActivity(ActivitiesMainActivity.class).setup();
        screen = controller.get();
        waitFor("tabs", () -> screen.getSupportFragmentManager().findFragmentByTag("activities") != null);
        assertEquals(List.of("商场活动", "品牌活动"), texts(R.id.tab_header_tab));
        assertEquals(List.of("全部", "满减", "折扣"), texts(R.id.filter));
        // The default is the first tab and the first filter: type 1, cid 11, scid 0 and three
        // activities.
        assertEquals("1,11,0 [春季满300减50, 周末全场八折, 会员日双倍积分]", content(3));

        click(R.id.tab_header_tab, "品牌活动");
        assertEquals(List.of("全部", "新品"), texts(R.id.filter));
        // Reads only the first character, which is the type of the second tab.
        assertEquals(2, Integer.parseInt(content(2).substring(0, 1)));

        click(R.id.filter, "新品");
        assertTrue(content(1).startsWith("4,0,121 "));
        // Recreating resets the choices, so the filter row is back to three entries and the
        // content is back to "1,11,0".
        screen = controller.recreate().get(); // a rotation: the system rebuilds the fragment
        waitFor("tabs", () -> texts(R.id.filter).size() == 3);
        assertTrue(content(3).startsWith("1,11,0 "));

        // When the tab header is used, the plain header is GONE and the tab header's own back
        // button closes the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.header).getVisibility());
        ViewGroup back = (ViewGroup) screen.findViewById(R.id.tab_header_back);
        assertEquals("返回", ((TextView) back.getChildAt(1)).getText().toString());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mall27ShowsThePlainHeaderAndAMallWithoutTabsBuildsNothing() {
        signIn(null, "27");
        screen = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_header).getVisibility());
        screen.findViewById(R.id.new_back).performClick();
        assertTrue(screen.isFinishing());

        signIn(null, "47");
        screen = Robolectric.buildActivity(ActivitiesMainActivity.class).setup().get();
        // The condition first holds on its 41st call, so waitFor runs exactly 40 rounds: a fixed
        // pause that gives mall 47's answer time to arrive.
        int[] ticks = { 0 };
        waitFor("the answer to arrive", () -> ++ticks[0] > 40);
        assertEquals(List.of(), texts(R.id.tab_header_tab));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("activities"));
    }
}
