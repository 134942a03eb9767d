/*
 * Exercises BaseActivityForWebView and BaseActivity through empty subclasses. It covers the
 * behaviour reports when a web screen comes back from the background and then closes. It also
 * covers the share dialog with its result report, direct sharing to one platform through shareSNS,
 * and hiding the soft keyboard on resume.
 */
package com.garravio.brinotra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.garravio.brinotra.AppTest;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BaseScreensTest extends AppTest {

    /**
     * Empty subclasses let Robolectric start the base classes' own behaviour as ordinary
     * activities.
     */
    public static class WebScreen extends BaseActivityForWebView {
    }

    public static class PlainScreen extends BaseActivity {
    }

    @Test
    public void webScreenReportsAppStartAndTheReturnFromItsLastUrl() {
        // The history holds the app screen, followed by the two pages this web screen will claim
        // as its own.
        pages().add("MainActivity");
        pages().add("http://x.example/1");
        pages().add("http://x.example/2");
        ActivityController<WebScreen> controller = Robolectric.buildActivity(WebScreen.class).setup();
        // mUrlList holds the pages visited in this screen, and its last URL is the "from" of both
        // reports.
        controller.get().mUrlList.addAll(List.of("http://x.example/1", "http://x.example/2"));

        inBackground();
        // The process is backgrounded before the restart, so the resume counts as a new AppStart;
        // destroy then reports the return to the app and removes this screen's URLs from the
        // history, leaving only MainActivity.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();

        assertTrue(reports(2).containsAll(List.of("AppStart:http://x.example/2>" + controller.get().getLocalClassName(),
                "WebGoBackToApp:http://x.example/2>MainActivity")));
        assertEquals(List.of("MainActivity"), pages());
    }

    private static List<String> pages() {
        return Common.getPreActivityList();
    }

    @Test
    public void shareDialogListsTenPlatformsAndHandsTheTextOn() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        String[] picked = { "" };
        // The dismiss listener writes into picked; the number 2, "7", the card name and the enum
        // come back unchanged in the Share report.
        screen.share("S", "W", "wu", "qu", d -> picked[0] = "dismissed", 2, "7", "卡", UserActions.UserActionEnum.MallCardBindCardAdd);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("微信", list.getAdapter().getItem(2));
        assertEquals("短信", list.getAdapter().getItem(9));
        // Picking list index 2 dismisses the dialog, seen after idling, and starts a chooser whose
        // inner text joins the second and third strings: "W" + "wu".
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dismissed", picked[0]);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Wwu", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The Share report is sent only once the chooser returns a result; for the platform at
        // list index 2 its sp field is 3.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        waitFor("share report", () -> server.behaviors().size() == 1);
        Map<String, String> report = server.behaviors().get(0);
        assertEquals("Share", report.get("e"));
        assertEquals("2|7|卡|3|MallCardBindCardAdd",
                report.get("st") + "|" + report.get("sid") + "|" + report.get("sn") + "|" + report.get("sp") + "|" + report.get("sa"));
    }

    @Test
    public void shareSnsGoesStraightToOnePlatform() {
        MallVipCardMainActivity screen = Robolectric.buildActivity(MallVipCardMainActivity.class).setup().get();
        // QQ joins the first and fourth strings, "S" + "qu", and starts with request code
        // REQUEST_SHARE; SMS sends "S" alone as sms_body through ACTION_SENDTO; SINA shares "S"
        // alone in a chooser.
        screen.shareSNS(SNSFragmentActivityV2.QQ, "S", "W", "wu", "qu", 1, "9", "n", UserActions.UserActionEnum.AppStart);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SNSUtil.REQUEST_SHARE, started.requestCode);
        Intent chooser = started.intent;
        assertEquals("Squ", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        screen.shareSNS(SNSFragmentActivityV2.SMS, "S", "W", "wu", "qu", 1, "9", "n", UserActions.UserActionEnum.AppStart);
        Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("S", sms.getStringExtra("sms_body"));
        screen.shareSNS(SNSFragmentActivityV2.SINA, "S", "W", "wu", "qu", 1, "9", "n", UserActions.UserActionEnum.AppStart);
        assertEquals("S", ((Intent) shadowOf(screen).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void keyboardClosesOnResume() {
        ActivityController<PlainScreen> controller = Robolectric.buildActivity(PlainScreen.class).setup();
        InputMethodManager imm = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput makes the shadow report the keyboard as visible; a pause followed by a
        // resume must hide it.
        imm.showSoftInput(controller.get().getWindow().getDecorView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        controller.pause().resume();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
