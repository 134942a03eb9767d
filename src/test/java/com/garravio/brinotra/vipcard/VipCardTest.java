/*
 * Robolectric tests of the card screens against the shared test server: the phone's card list, the
 * card screen, binding a card, the holder-details form, and how each behaves when signed out. open
 * starts a screen with mid 100 plus string extras. form checks a bind intent's target, builds that
 * screen and waits for its fields, which appear only after loading. Most tests first call signIn
 * with a token and mall "100"; signedOutNothingLoadsAndScreensSaySo instead opens screens without
 * it and signs in only at the end, checking that the bind form then loads on a retry. ask reads
 * the server's stored record directly, bypassing the app.
 */
package com.garravio.brinotra.vipcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.garravio.brinotra.AppTest;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.vipcard.wfj.*;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** My cards, the card screen, binding, the holder details. */
public class VipCardTest extends AppTest {

    /**
     * These values are compared against server answers: Alice's card number, Bob's phone, and the
     * success toast shown after a bind.
     */
    static final String ALICE_CARD = "6222000011112222", BOB_PHONE = "13800000002", OK = "恭喜您，绑定会员卡成功！";

    // extras: name, value pairs (and mid 100 for the card screen)
    static <T extends Activity> T open(Class<T> type, String... extras) {
        // mid 100 is always added first; extras are read in name/value pairs, so open(X, "cn",
        // "1") adds cn="1", and an odd count throws at extras[i + 1].
        Intent in = new Intent(context(), type).putExtra("mid", 100);
        for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
        // setup() runs the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, in).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String ask(String path) throws Exception { // the server's own answer
        // Reads the whole response body and decodes it as UTF-8, giving what the server holds
        // rather than the app's local copy.
        try (var in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static MallVipBindActivityV4 form(Intent intent) {
        // Asserting the target first makes a wrong destination fail here instead of building the
        // wrong screen.
        assertEquals(MallVipBindActivityV4.class.getName(), intent.getComponent().getClassName());
        MallVipBindActivityV4 a = Robolectric.buildActivity(MallVipBindActivityV4.class, intent).setup().get();
        // The form's fields exist only after its load finishes; when signed out the screen shows a
        // loading message instead and this wait would not succeed.
        waitFor("the form", () -> a.findViewById(R.id.vip_card_setting_phone) != null);
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Types the card number, then taps bind in the same call.
     */
    private static void bind(Activity a, String cn) {
        type(a, R.id.vip_card_setting_cn, cn);
        click(a, R.id.bind);
    }

    @Test
    public void myCardsListsThePhonesCardsOpensOneAndGoesBack() {
        signIn("tok-alice", "100");
        UserData.setUserPhone(context(), "13800000001");
        WfjbhMyVipCardsListActivity a = open(WfjbhMyVipCardsListActivity.class);
        ListView list = findList(a);
        // Alice's stored phone yields two cards from the server.
        waitFor("cards", () -> list.getAdapter().getCount() == 2);
        // Row 0 is an active card: the intent carries wfjs 1, the card number and an image URL.
        list.performItemClick(null, 0, 0); // active: number and image travel
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MallVipCardMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(100, i.getIntExtra("mid", 0));
        assertEquals(1, i.getIntExtra("wfjs", 0));
        assertEquals(ALICE_CARD, i.getStringExtra("cn"));
        assertTrue(i.getStringExtra("imgUrl").endsWith("card_100.png"));
        // Row 1 is inactive: the intent has wfjs 2 and no card number.
        list.performItemClick(null, 1, 1); // inactive: status only
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("wfjs", 0));
        assertFalse(i.hasExtra("cn"));
        click(a, R.id.new_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cardScreenShowsTheCardAndOpensPoints() {
        signIn("tok-alice", "100");
        MallVipCardMainActivity a = open(MallVipCardMainActivity.class);
        waitFor("the card", () -> text(a, R.id.vip_card_number).equals(ALICE_CARD));
        click(a, R.id.vip_card_points);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WfjbhPointsQureyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ALICE_CARD, i.getStringExtra("cardNumber"));
        // With a signed-in user, result 6217 for request 1 leaves the screen open; the signed-out
        // test shows the same call finishing it.
        a.onActivityResult(1, 6217, null); // signed in: stays
        assertFalse(a.isFinishing());
        // The rebuilt activity reuses the intent and is recreated, checking that the card reloads
        // after a configuration change.
        MallVipCardMainActivity r = Robolectric.buildActivity(MallVipCardMainActivity.class, a.getIntent()).setup().recreate().get();
        waitFor("the card after a rotation", () -> text(r, R.id.vip_card_number).equals(ALICE_CARD));
    }

    @Test
    public void bobBindsFromTheCardScreenAndHisCardShows() {
        signIn("tok-bob", "100");
        MallVipCardMainActivity card = open(MallVipCardMainActivity.class);
        View bindBtn = card.findViewById(R.id.vip_card_bind);
        waitFor("the bind button", () -> bindBtn.getVisibility() == View.VISIBLE);
        bindBtn.performClick();
        // The bind screen is started for a result, so its result can be fed back to the card
        // screen below.
        Intent request = shadowOf(card).getNextStartedActivityForResult().intent;
        MallVipBindActivityV4 b = form(request); // checks the class
        assertEquals(BOB_PHONE, text(b, R.id.vip_card_setting_phone));
        bind(b, "6222000055556666");
        waitFor("the bind", b::isFinishing);
        assertEquals(OK, ShadowToast.getTextOfLatestToast());
        // With iuc 1 for the mall, a successful bind also opens the holder-details screen.
        assertEquals(ModifyVipCardInfoActivityV3.class.getName(), // mall 100 has iuc 1
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // The result carries CARD_BIND, an sr extra that includes the new number, and non-empty
        // wr, wu and au extras.
        assertEquals(MallVipBindFragmentV4.CARD_BIND, shadowOf(b).getResultCode());
        Intent result = shadowOf(b).getResultIntent();
        assertTrue(result.getStringExtra("sr").contains("6222000055556666"));
        for (String k : new String[] { "wr", "wu", "au" })
            assertFalse(k, result.getStringExtra(k).isEmpty());

        // Handing the bind result back to the card screen makes it reload and show Bob's new
        // number.
        shadowOf(card).receiveResult(request, MallVipBindFragmentV4.CARD_BIND, result);
        waitFor("the new card", () -> text(card, R.id.vip_card_number).equals("6222000055556666"));
    }

    @Test
    public void bindRefusesAnEmptyOrTakenCardNumber() {
        signIn("tok-bob", "100");
        MallVipBindActivityV4 a = form(new Intent(context(), MallVipBindActivityV4.class));
        // A card number of only a space counts as empty: the refusal toast comes without any
        // request, so no progress dialog is ever created.
        bind(a, " ");
        assertEquals("请输入会员卡号", ShadowToast.getTextOfLatestToast());
        assertNull("no request, no progress", ShadowDialog.getLatestDialog());
        // A number already bound is refused by the server; the progress dialog is closed and the
        // form stays open.
        bind(a, ALICE_CARD);
        waitFor("the refusal", () -> "该卡号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancellingTheProgressCancelsTheBind() throws Exception {
        signIn("tok-bob", "100");
        // Stores iuc 0 for mall 100, replacing the setting that otherwise sends a successful bind
        // to the holder-details screen.
        new MallSettingDB(context()).saveMallSetting("100", new JSONObject().put("iuc", 0));
        MallVipBindActivityV4 a = form(new Intent(context(), MallVipBindActivityV4.class));
        // Holding the server's monitor keeps it from answering until this block ends, so the
        // cancel is sure to happen before any reply.
        synchronized (server) { // no answer before the cancel
            bind(a, "6222000077778888");
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 40 rounds of 25 ms give about one second, idling the main looper each time so a reply
        // that arrived would be delivered.
        for (int i = 0; i < 40; i++) { // time for an answer that should not come
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(OK, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void holderDetailsAreFilledSavedAndKept() throws Exception {
        signIn("tok-bob", "100");
        UserData.setUserName(context(), "Bob");
        UserData.setUserSex(context(), "男");
        UserData.setUserPhone(context(), BOB_PHONE);
        ModifyVipCardInfoActivityV3 a = open(ModifyVipCardInfoActivityV3.class);
        assertEquals("Bob", text(a, R.id.modify_vip_card_info_name));
        assertEquals(BOB_PHONE, text(a, R.id.modify_vip_card_info_phone));
        // The stored sex "男" selects the male button when the form opens.
        assertTrue(((RadioButton) a.findViewById(R.id.modify_vip_card_info_male)).isChecked());
        click(a, R.id.modify_vip_card_info_female);
        type(a, R.id.modify_vip_card_info_name, "Robert");
        type(a, R.id.modify_vip_card_info_phone, "13900000009");
        // The header's right text is the save action; the screen finishes once the save succeeds.
        click(a, R.id.header_right_text);
        waitFor("the save", a::isFinishing);
        // Name, sex and phone are joined so one comparison covers all three: "Robert" + "女" +
        // "13900000009".
        String stored = UserData.getUserName(a) + UserData.getUserSex(a) + UserData.getUserPhone(a);
        // The server's record for Bob's token must hold the same values under n, g and mb.
        JSONObject kept = new JSONObject(ask("/user/info?_token=tok-bob")); // a later answer
        assertEquals("Robert女13900000009", stored);
        assertEquals(stored, "" + kept.get("n") + kept.get("g") + kept.get("mb"));
    }

    @Test
    public void signedOutNothingLoadsAndScreensSaySo() {
        // Nobody is signed in and no phone is stored, so the list request returns nothing.
        ListView cards = findList(open(WfjbhMyVipCardsListActivity.class)); // no phone stored
        // Child 0 of the PullToRefresh is its status text; it goes GONE when loading ends.
        View status = ((ViewGroup) cards.getParent()).getChildAt(0); // PullToRefresh's "加载中…"
        waitFor("no cards", () -> status.getVisibility() == View.GONE);
        assertEquals(0, cards.getAdapter().getCount());

        MallVipCardMainActivity card = open(MallVipCardMainActivity.class);
        waitFor("the card's refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Signed out, the same result that left the screen open above now finishes it.
        card.onActivityResult(1, 6217, null);
        assertTrue(card.isFinishing());

        MallVipBindActivityV4 b = open(MallVipBindActivityV4.class);
        // The bind screen shows the refusal in its LoadingView instead of the form, so the
        // card-number field never appears.
        waitFor("the form's message", () -> text(b, R.id.loading_view_text).equals("请先登录"));
        assertNull(b.findViewById(R.id.vip_card_setting_cn));
        // The tap must not fail even though no form is there.
        click(b, R.id.bind); // no form: nothing to send

        ModifyVipCardInfoActivityV3 h = open(ModifyVipCardInfoActivityV3.class);
        click(h, R.id.header_right_text);
        // An empty name is refused locally, before any request is made.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast()); // refused before any request
        type(h, R.id.modify_vip_card_info_name, "Carol");
        click(h, R.id.header_right_text);
        // Waits until the toast differs from the local refusal, which means the server's answer
        // has arrived.
        waitFor("the save's refusal", () -> !"请输入姓名".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(h.isFinishing());
        // The refused save leaves the stored name empty.
        assertEquals("", UserData.getUserName(h));

        signIn("tok-bob", "100");
        // The LoadingView's progress is hidden, so tapping its message runs the retry, which now
        // loads the form with Bob signed in.
        click(b, R.id.loading_view_text); // the form's message retries
        waitFor("the form on a retry", () -> b.findViewById(R.id.vip_card_setting_cn) != null);
    }
}
