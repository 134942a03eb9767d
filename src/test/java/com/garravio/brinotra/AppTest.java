/*
 * Gives every Robolectric test in the app a base that starts a new MallServer before each test,
 * points the app at it through the "brinotra.server" system property, and empties the shared
 * screen-history list; the server is stopped after the test. Subclasses store sign-in state in the
 * UserData preferences with signIn. They pump the main looper with waitFor until asynchronous
 * answers arrive, and read the behaviour reports the server recorded through reports. Smaller
 * helpers find a ListView, make the process read as backgrounded, and follow an activity's started
 * intent.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.server.MallServer;
import com.garravio.brinotra.util.Common;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh server stand-in, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Replaced for each test by startServer; subclasses read its behaviors() to check what the app
     * sent.
     */
    protected MallServer server;

    @Before
    public void startServer() throws Exception {
        server = MallServer.start();
        System.setProperty("brinotra.server", server.url());
        // Common's history list is static and outlives a test, so clearing it keeps one test's
        // screens out of the next test's reports.
        Common.getPreActivityList().clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in user (token may be null) and the current mall. */
    protected static void signIn(String token, String mid) {
        // commit writes synchronously, so the next line of test code already sees the values; a
        // null token removes the key, as SharedPreferences.Editor does for null strings.
        context().getSharedPreferences(UserData.PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("mid", mid).commit();
    }

    /** Runs the main looper until the condition holds (Volley answers there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // At most 200 rounds, each of 50 ms looper time plus 25 ms real sleep, or about 5 s of
        // wall clock, so Volley's worker threads get real time to deliver; the loop stops as soon
        // as the condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Rechecked after the loop so that a condition that never held fails with the named
        // message instead of passing silently.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Makes the app's process read as in the background, as after the user left it. */
    protected static void inBackground() {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = context().getPackageName();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // This is the only process listed, so any lookup of the app's process importance sees
        // IMPORTANCE_BACKGROUND.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
    }

    /** The server's behaviour reports as "event:from>to", once there are count of them (in any order). */
    protected List<String> reports(int count) {
        // Waits for at least count reports, and any extra ones are kept, which is why callers test
        // with contains rather than equality; a key missing from a report prints as "null".
        waitFor(count + " reports", () -> server.behaviors().size() >= count);
        List<String> reports = new ArrayList<String>();
        for (Map<String, String> b : server.behaviors())
            reports.add(b.get("e") + ":" + b.get("f") + ">" + b.get("t"));
        return reports;
    }

    /** The first list view in an activity or view. */
    protected static ListView findList(Object v) {
        // Depth-first search that starts from an activity's decor view and returns the first
        // ListView in child order, or null when there is none.
        if (v instanceof Activity)
            v = ((Activity) v).getWindow().getDecorView();
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Starts the activity that {@code from} started last, and checks its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so successive calls see successive
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is passed to the new activity, so its extras arrive exactly as the app
        // sent them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
