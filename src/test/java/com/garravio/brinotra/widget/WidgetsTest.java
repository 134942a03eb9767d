/*
 * Robolectric tests of the app's widgets placed in a bare Activity: the PullToRefresh list, the
 * promotion filter, the tab and back headers, LoadingView and RichTextView. pull builds a
 * PullToRefresh over the shared list with an ArrayAdapter; its listener records each loaded answer
 * and each tap, and a data-set observer counts adapter changes. JUnit makes a new instance per
 * test, so these recorders start empty each time. setUp signs in with a null token and mall "100",
 * so requests that need a token are refused.
 */
package com.garravio.brinotra.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import com.garravio.brinotra.*;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.*;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.robolectric.Robolectric;

public class WidgetsTest extends AppTest {

    /**
     * Request parameters for the activity list: type 1, cid 11, scid 0.
     */
    private static final Map<String, String> ACTS = Map.of("type", "1", "cid", "11", "scid", "0");
    private Activity host;
    private final ArrayList<JSONObject> list = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final List<Integer> taps = new ArrayList<>();
    /**
     * Counts the adapter's onChanged notifications across a test.
     */
    private int changes;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(null, "100");
    }

    /** A PullToRefresh on list in the host; records answers, adapter changes, taps. */
    private ViewGroup pull(String url, Map<String, String> params) {
        BaseAdapter adapter = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, list);
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes++;
            }
        });
        ViewGroup view = (ViewGroup) new PullToRefresh(host).getView(url, params, list, adapter,
                new PullToRefresh.IPullToRefreshListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        taps.add(position);
                    }

                    public void onDataLoaded(JSONObject data, ArrayList<JSONObject> dataList) {
                        // The listener must receive the same list instance that was passed in,
                        // showing that the data is loaded into it in place.
                        assertSame(list, dataList);
                        answers.add(data);
                    }
                });
        host.setContentView(view);
        return view;
    }

    private static ListView laidOut(ViewGroup pull) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs pending layout and posted work; child 1 is the ListView and
        // child 0 the status text.
        return (ListView) pull.getChildAt(1);
    }

    private static String status(ViewGroup pull) {
        TextView tv = (TextView) pull.getChildAt(0);
        // A hidden status reads as "", so waits can compare text directly.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    @Test
    public void loadFillsTheGivenListAndTapsIndexIt() throws Exception {
        // This leftover entry must be gone after the load, because the list then equals the
        // answer's d array exactly.
        list.add(new JSONObject());
        ViewGroup view = pull(Constant.GET_ACTIVITY_LIST, ACTS);
        waitFor("the list", () -> answers.size() == 1);
        assertEquals(answers.get(0).getJSONArray("d").toString(), new JSONArray(list).toString());
        // One load produces a single adapter change, and three rows are laid out.
        assertEquals(List.of(1, 3), List.of(changes, laidOut(view).getChildCount()));
        laidOut(view).addHeaderView(new TextView(host));
        ListView lv = laidOut(view);
        // With one header added, a tap at position 3 is recorded as 2, so tap indices count data
        // rows only.
        lv.performItemClick(lv.getChildAt(3), 3, 2);
        assertEquals(List.of(2), taps);
    }

    @Test
    public void pullDownAtTopLoadsAgain() {
        ViewGroup view = pull(Constant.GET_ACTIVITY_LIST, ACTS);
        waitFor("the list", () -> answers.size() == 1);
        laidOut(view);
        // 100 dp in pixels, well past any pull threshold the view could need.
        float far = host.getResources().getDisplayMetrics().density * 100;
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 40, 10 + far * Math.min(i, 1), 0));
        waitFor("the reload", () -> answers.size() == 2);
        // The reload leaves three entries rather than six, and the drag is not taken as a tap.
        assertEquals(List.of(3, 0), List.of(list.size(), taps.size()));
    }

    @Test
    public void failedAnswerLeavesTheListAndShowsTheMessage() {
        list.add(new JSONObject());
        ViewGroup notFound = pull("/no/such/path", ACTS);
        // An unknown path gives a failed answer, shown as the pull-to-retry message.
        waitFor("the 404", () -> status(notFound).equals("加载失败，下拉重试"));
        ViewGroup noToken = pull(Constant.USER_INFO_CACHE, Map.of());
        // The user-info request with no token is answered with m -1, shown as the sign-in message.
        waitFor("m -1", () -> status(noToken).equals("请先登录"));
        // Failures leave the pre-added entry in place and never call onDataLoaded.
        assertEquals(List.of(1, 0), List.of(list.size(), answers.size()));
    }

    @Test
    public void promotionFilterShowsAllAndTheEntriesOfItsCid() throws Exception {
        // org.json accepts unquoted names and values here; entries 0 and 2 have cid 11.
        JSONArray sl = new JSONArray("[{cid:11,val:满减},{cid:12,val:新品},{cid:11,val:折扣}]");
        List<Object> chosen = new ArrayList<>();
        PromotionFilterV2 filter = new PromotionFilterV2(host, null);
        // initFilter reports (null, false) once at once, which stands for "全部".
        filter.initFilter(11, sl, (jo, second) -> chosen.addAll(Arrays.asList(jo, second)));
        ViewGroup items = (ViewGroup) filter.getChildAt(0);
        String shown = "";
        for (int i = 0; i < items.getChildCount(); i++)
            shown += ((TextView) items.getChildAt(i)).getText();
        // "全部" comes first, then only the cid 11 entries in order; the cid 12 entry is skipped.
        assertEquals("全部满减折扣", shown);
        assertEquals(Arrays.asList(null, false), chosen);
        // Child 2 is "折扣", so the callback receives sl.get(2) with true.
        items.getChildAt(2).performClick();
        assertEquals(Arrays.asList(null, false, sl.get(2), true), chosen);
    }

    @Test
    public void tabsChooseTheFirstAtOnceAndTheTappedOne() {
        TabHeader tabs = new TabHeader(host, null);
        tabs.initTab(new String[] { "商场活动", "品牌活动" }, taps::add);
        // initTab selects tab 0 straight away and reports it.
        assertEquals(List.of(0), taps);
        ((ViewGroup) tabs.findViewById(R.id.tab_header_tab)).getChildAt(1).performClick();
        Header header = new Header(host, null);
        header.setLeftClickListener(v -> taps.add(-1));
        header.findViewById(R.id.new_back).performClick();
        assertEquals(List.of(0, 1, -1), taps);
    }

    @Test
    public void loadingViewRetriesOnlyWhenNotLoading() {
        LoadingView loading = new LoadingView(host, null);
        TextView text = loading.findViewById(R.id.loading_view_text);
        loading.setOnLoadFailClickListener(v -> taps.add(1));
        // Trace: the panel click while loading is ignored; after the failure, the text click and
        // the panel click each add 1; setMessage shows the hidden panel again and two more clicks
        // add 1 each, giving four entries.
        loading.setShowLoading(true);
        loading.performClick();
        loading.setShowLoading(false);
        text.performClick();
        loading.performClick();
        loading.setVisibility(View.GONE);
        loading.setMessage("暂无活动");
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, "暂无活动"),
                List.of(loading.getVisibility(), text.getVisibility(), text.getText().toString()));
        text.performClick();
        loading.performClick();
        assertEquals(List.of(1, 1, 1, 1), taps);
    }

    @Test
    public void richTextGivesEachPartItsSizeAndColour() {
        RichTextView rich = new RichTextView(host, null);
        int[] sizes = { R.dimen.size_12, R.dimen.size_18 }, colours = { R.color.red_text, R.color.green_text };
        // Each string part gets the size and colour at the same index.
        rich.setText(new String[] { "¥", "68" }, sizes, colours);
        Spanned text = (Spanned) rich.getText();
        assertEquals("¥68", text.toString());
        for (int i = 0; i < 2; i++) {
            AbsoluteSizeSpan[] size = text.getSpans(i, i + 1, AbsoluteSizeSpan.class);
            ForegroundColorSpan[] colour = text.getSpans(i, i + 1, ForegroundColorSpan.class);
            // Each character has exactly one size span and one colour span: the "¥" span covers 0
            // to 1 and the "68" span covers 1 to 3.
            assertEquals(List.of(1, 1, i, 1 + 2 * i), List.of(size.length, colour.length,
                    text.getSpanStart(size[0]), text.getSpanEnd(colour[0])));
            assertEquals(host.getResources().getDimensionPixelSize(sizes[i]), size[0].getSize());
            assertEquals(host.getResources().getColor(colours[i]), colour[0].getForegroundColor());
        }
    }
}
