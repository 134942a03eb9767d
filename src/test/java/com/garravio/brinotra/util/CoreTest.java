/*
 * Checks the util package against the local MallServer: which URLs WebViewUtil loads in a web view
 * and the parameters it appends to partner URLs. It covers Common's URL splitting, date helpers,
 * mall id fallback, the screen-history list and the behaviour reports built from it. It also
 * covers CheckCallback's toast-and-callback handling, and WebAPI requests that carry the token and
 * mall and can be cancelled by tag.
 */
package com.garravio.brinotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garravio.brinotra.AppTest;
import com.garravio.brinotra.user.action.UserActions;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CoreTest extends AppTest {

    @Test
    public void webViewOpensOnlyPlainAndNewWebViewUrls() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A custom scheme is refused; with _targetType only "1" loads, and 2, empty or a
        // non-number do not; a URL without it loads.
        assertFalse(WebViewUtil.isLoadUrl(activity, "mallcooapp://open?page=1"));
        assertTrue(WebViewUtil.isLoadUrl(activity, "http://a.example/p?_targetType=1"));
        assertFalse(WebViewUtil.isLoadUrl(activity, "http://a.example/p?_targetType=2"));
        assertFalse(WebViewUtil.isLoadUrl(activity, "http://a.example/p?_targetType="));
        assertFalse(WebViewUtil.isLoadUrl(activity, "http://a.example/p?_targetType=x"));
        assertTrue(WebViewUtil.isLoadUrl(activity, "http://a.example/p?x=1"));
    }

    @Test
    public void partnerUrlsGetTheSharedParametersOnce() {
        // Mall "100", token and uid "1" are the values the partner URL must receive.
        signIn("tok-alice", "100");
        context().getSharedPreferences("user", 0).edit().putString("uid", "1").commit();
        // The existing query, _mid=9 included, stays in front and the shared parameters follow in
        // a fixed order, with _lat and _lon 0 when no location is known.
        assertEquals("http://shop.partner-four.example:8080/a/b?x=1&_mid=9&_type=1&_token=tok-alice&_m=1&_uid=1"
                + "&mid=100&_at=100&_MGV=1&_lat=0&_lon=0",
                WebViewUtil.getUrl(context(), "http://shop.partner-four.example:8080/a/b?x=1&_mid=9", false));
        assertEquals("http://other.example/a?x=1", WebViewUtil.getUrl(context(), "http://other.example/a?x=1", false));
        // A URL from another host is left unchanged, except that a URL without a query gains a
        // trailing "?".
        assertEquals("http://other.example/a?", WebViewUtil.getUrl(context(), "http://other.example/a", false));
        // getRedirectUrl percent-decodes its argument, and the fragment survives.
        assertEquals("http://other.example/a?x=1#top",
                WebViewUtil.getRedirectUrl(context(), "http%3A%2F%2Fother.example%2Fa%3Fx%3D1%23top"));
    }

    @Test
    public void urlParts() {
        // The host keeps its port, and the query stops before the fragment.
        String url = "https://h.example:81/p/q?b=2&a=&c#frag";
        assertEquals("https", Common.getProtocol(url));
        assertEquals("h.example:81", Common.getHost(url));
        assertEquals("/p/q", Common.getPath(url));
        assertEquals("b=2&a=&c", Common.getQuery(url));
        assertEquals("frag", Common.getUrlRef(url));
        assertEquals("", Common.getQuery("http://h.example/"));
        // Keys keep their order; a key without '=' maps to "", only the first '=' splits, so d
        // gets "x=y", and empty input gives an empty map.
        Map<String, String> map = Common.getParseParameters("b=2&a=&c&d=x=y");
        assertEquals(List.of("b", "a", "c", "d"), List.copyOf(map.keySet()));
        assertEquals("", map.get("c"));
        assertEquals("x=y", map.get("d"));
        assertTrue(Common.getParseParameters("").isEmpty());
    }

    @Test
    public void dates() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Today and tomorrow come from the device clock; Calendar.add rolls over month and year
        // ends.
        Calendar c = Calendar.getInstance();
        String today = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = f.format(c.getTime());
        assertTrue(Common.checkDataIsToday(today));
        assertFalse(Common.checkDataIsToday(tomorrow));
        assertTrue(Common.checkDataIsTomorrow(tomorrow));
        assertFalse(Common.checkDataIsTomorrow(today));
        assertEquals(today.substring(0, 10), Common.getToday());
        assertEquals("2015年03月07日", Common.formatDate("2015-03-07", "yyyy年MM月dd日"));
        assertEquals("2015-03", Common.formatDate("2015-03-07", "yyyy-MM"));
        assertEquals("09:05", Common.formatDateTime("2015-03-07 09:05:00", "HH:mm"));
        // Input that cannot be parsed is returned unchanged instead of throwing.
        assertEquals("not a date", Common.formatDate("not a date", "yyyy"));
    }

    @Test
    public void mallIdFallsBackToTheConfiguredOne() {
        // No mall is stored yet, so getMid falls back to the configured "100"; checkMall gives 0
        // for a non-numeric mall and the number otherwise.
        assertEquals("100", Common.getMid(context()));
        signIn(null, "abc");
        assertEquals(0, Common.checkMall(context()));
        signIn(null, "47");
        assertEquals(47, Common.checkMall(context()));
    }

    @Test
    public void behaviourListRules() {
        // Each GoForward appends its name and reports the previous entry as "from"; duplicates are
        // kept, so A appears twice.
        Common.uploadGoForward(context(), "A");
        Common.getPreActivityList().add("http://x.example/1");
        Common.uploadGoForward(context(), "B");
        Common.uploadGoForward(context(), "A");
        assertEquals(List.of("A", "http://x.example/1", "B", "A"), Common.getPreActivityList());
        // Only the trailing A is removed, so the first A stays, and deleteUrl drops the given URL.
        Common.popUpClass("A");
        Common.deleteUrl(List.of("http://x.example/1"));
        assertEquals(List.of("A", "B"), Common.getPreActivityList());
        Common.uploadWebGoBackToApp(context(), "http://x.example/1");
        Common.uploadBehavior(context(), UserActions.UserActionEnum.MallCardBindCardAdd, "C");
        // Five reports are sent, but the first one, from an empty entry to A, is not checked; the
        // later reports take their "from" from the last entry, B.
        assertTrue(reports(5).containsAll(List.of("GoForward:B>A", "GoForward:http://x.example/1>B",
                "WebGoBackToApp:http://x.example/1>B", "MallCardBindCardAdd:B>C")));
    }

    @Test
    public void failedAnswerIsToastedAndStillCalledBack() {
        int[] got = { 0 };
        // m 0 shows the generic failure toast and still calls back with 0; m -1 shows the server's
        // msg; after the reset, m 1 shows no toast at all.
        CheckCallback.checkHttpResult(context(), new JSONObject(Map.of("m", 0)), m -> got[0] = m - 10);
        assertEquals(-10, got[0]);
        assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        CheckCallback.checkHttpResult(context(), new JSONObject(Map.of("m", -1, "msg", "请先登录")), m -> got[0] = m);
        assertEquals(-1, got[0]);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        CheckCallback.checkHttpResult(context(), new JSONObject(Map.of("m", 1)), m -> got[0] = m);
        assertEquals(1, got[0]);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void requestsCarryTokenAndMallAndCancelByTag() {
        signIn("tok-bob", "27");
        String[] answer = { null };
        Map<String, String> params = new HashMap<String, String>();
        params.put("x", "1");
        // A null value in the parameters must not stop the request.
        params.put("y", null);
        WebAPI.getInstance(context()).requestPost(Constant.USER_INFO_CACHE, params, r -> answer[0] = r, null);
        waitFor("answer", () -> answer[0] != null);
        // The answer for tok-bob contains the number the server holds for that token.
        assertTrue(answer[0], answer[0].contains("13800000002"));

        Common.uploadBehavior(context(), UserActions.UserActionEnum.AppStart, "A");
        waitFor("report", () -> server.behaviors().size() == 1);
        // Reports carry _token and _mid taken from the stored sign-in.
        assertEquals("tok-bob", server.behaviors().get(0).get("_token"));
        assertEquals("27", server.behaviors().get(0).get("_mid"));

        String[] cancelled = { null };
        Response.Listener<String> listener = r -> cancelled[0] = r;
        WebAPI.getInstance(context()).requestPost(Constant.GET_VIP_CARD, params, listener, e -> cancelled[0] = "error");
        // Cancelled right after being queued, so neither its listener nor its error listener runs;
        // waiting for the later request gives the cancelled one time to answer, had it not been
        // cancelled.
        WebAPI.getInstance(context()).cancelAllByTag(Constant.GET_VIP_CARD);
        WebAPI.getInstance(context()).requestPost(Constant.USER_INFO_CACHE, params, r -> answer[0] = "again", null);
        waitFor("the next answer", () -> "again".equals(answer[0]));
        assertNull(cancelled[0]);
    }
}
