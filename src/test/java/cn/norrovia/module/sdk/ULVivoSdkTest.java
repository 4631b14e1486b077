/*
 * Robolectric tests that drive ULVivoSdk through GameActivity, which wires it up as a game would
 * and records every PayCallback call and dispatched event as one string, then check that list, the
 * latest dialog and toast, the payCacheInfo preferences and VivoUnionSDK's static fields. The SDK
 * singleton and VivoUnionSDK's statics live across tests, so setUp resets the pay code and
 * real-name flag, builds a fresh activity that re-runs init, and turns both login flags off.
 */
package cn.norrovia.module.sdk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ULVivoSdkTest {
    /**
     * The pay info most tests pay with; its payId p1 is the one entry getPayInfoObj prices.
     */
    private static final String P1 = "{\"payId\":\"p1\",\"userData\":\"u1\"}";
    private static final String PRE_PAY = "/c/prePayResult {\"userData\":\"u1\",\"payId\":\"p1\",\"code\":1,\"msg\":\"补发成功\"}";
    /**
     * Expected whenever the real-name check is not passed: login off, cancelled, or an unverified
     * account.
     */
    private static final String SKIP = "eventOnCheckRealNameResult {\"realNameStatus\":\"skip\"}";

    // The game, as in the README
    public static class GameActivity extends Activity implements PayCallback {
        final List<String> events = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            NorroViaManager.setGameActivity(this);
            ULVivoSdk sdk = ULVivoSdk.getInstance();
            sdk.init(this, "appId1", "appKey1", false);
            sdk.setPayCallBack(this);
            sdk.registerAccountCallback(this);
            sdk.registerMissOrderEventHandler();
            // Each listener stores "name data", printing a String[] through Arrays.toString so a
            // test can compare e.g. "[2, ULVivoSdk, , 6.0, success]".
            for (String event : new String[]{"eventOnCheckRealNameResult", "eventOpenVivoPayCallBack", "eventULAccountTask", "/c/prePayResult"}) {
                ULEventDispatcher.getInstance().addEventListener(event, (name, data) ->
                        events.add(name + " " + (data instanceof String[] ? Arrays.toString((String[]) data) : data)));
            }
        }

        public void paySuccess(JsonObject payInfo, boolean isStopDispatch) { events.add("paySuccess " + isStopDispatch); }
        public void payCancel(JsonObject payInfo, boolean isStopDispatch) { events.add("payCancel " + payInfo); }
        public void payFailed(JsonObject payInfo, boolean isStopDispatch) { events.add("payFailed " + payInfo); }
        public void exitConfirm(JsonValue exitParams) { events.add("exitConfirm " + exitParams); }
        public void exitCancel(JsonValue exitParams) { events.add("exitCancel " + exitParams); }

        public JsonObject getPayInfoObj(String name) {
            // Only the name o_sdk_pay_vivo_pay_info gets a config, with p1 at 600; every other
            // name gets an empty object.
            return JsonObject.readFrom(name.equals("o_sdk_pay_vivo_pay_info") ? "{\"p1\":{\"price\":600}}" : "{}");
        }
    }

    private GameActivity game;
    private final ULVivoSdk sdk = ULVivoSdk.getInstance();

    @Before
    public void setUp() {
        // -2 is none of 0, -1 or -100, so VivoUnionSDK fails every payment unless a test picks a
        // code.
        VivoUnionSDK.payResultCode = -2;
        VivoUnionSDK.realNameVerified = false;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        sdk.setLoginEnabled(false);
        sdk.setForceLogin(false);
    }

    private void idle() {
        // Runs tasks posted to the main looper, such as VivoUnionSDK's later pay result.
        shadowOf(getMainLooper()).idle();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private View backboard() {
        ViewGroup content = game.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private String pay(String payInfo) {
        sdk.pay(game, JsonObject.readFrom(payInfo), "600", "Gems");
        // The order number the SDK generated, read back from what it handed VivoUnionSDK.
        return VivoUnionSDK.lastPayInfo.getParams().get("cpOrderNumber");
    }

    private SharedPreferences cache() {
        // Preferences where the SDK is expected to keep each order's pay info under its order
        // number until the result arrives.
        return game.getSharedPreferences("payCacheInfo", 0);
    }

    // With its cache put back, a reported order is not delivered by the next query
    private void assertReported(String cpOrderNo) {
        // Had VivoUnionSDK kept the order, the query would find this cache and record an event
        // such as PRE_PAY, so an empty list means the order was reported complete.
        cache().edit().putString(cpOrderNo, P1).commit();
        game.events.clear();
        sdk.queryMissOrderResult();
        assertEquals(asList(), game.events);
    }

    @Test
    public void loginWhileOffSkipsWithoutDialog() {
        sdk.login(game);
        assertEquals(asList(SKIP), game.events);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginWhileOnCoversGameUntilLoggedInOrThreeSeconds() {
        sdk.setLoginEnabled(true);
        sdk.login(game);
        View backboard = backboard();
        assertTrue(backboard.isClickable());
        assertEquals(android.graphics.Color.BLACK, ((ColorDrawable) backboard.getBackground()).getColor());
        // The positive button logs in; the account is not verified, so the skip event follows and
        // the cover is removed.
        click(BUTTON_POSITIVE);
        assertNull(backboard.getParent());
        assertEquals(asList(SKIP), game.events);

        // The order of an account that logged out waits for the account's next login
        VivoUnionSDK.payResultCode = -100;
        // -100 keeps the order in VivoUnionSDK as missed, under the extUid it was handed.
        pay(P1);
        // The logout comes before idle, so the pay result arrives after it and must neither
        // deliver nor announce the order.
        VivoUnionSDK.accountCallback.onVivoAccountLogout(0);
        idle();
        assertEquals(asList(SKIP), game.events);
        VivoUnionSDK.realNameVerified = true;
        sdk.login(game);
        click(BUTTON_POSITIVE);
        // Logging in again as the now verified account gives the success event, then the held
        // order is delivered; subList allows later events.
        assertEquals(asList(SKIP, "eventOnCheckRealNameResult {\"realNameStatus\":\"success\"}", PRE_PAY), game.events.subList(0, 3));

        sdk.login(game);
        backboard = backboard();
        // Without a click the cover must go once three seconds pass.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(backboard.getParent());
    }

    @Test
    public void loginCancelSkipsOrAsksAgainWhenForced() {
        sdk.setLoginEnabled(true);
        sdk.login(game);
        click(BUTTON_NEGATIVE);
        assertEquals(asList(SKIP), game.events);

        sdk.setForceLogin(true);
        sdk.login(game);
        click(BUTTON_NEGATIVE);
        assertEquals("请登录后再进行游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(SKIP), game.events);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unpaidOrderFailsAfterCachingAndSigning() {
        String cpOrderNo = pay(P1);
        Map<String, String> params = new HashMap<String, String>(VivoUnionSDK.lastPayInfo.getParams());
        assertEquals(P1, cache().getString(cpOrderNo, null));
        String signature = params.remove("signature");
        // extUid is left out, so the signature is expected over every other field.
        params.remove("extUid");
        assertEquals(VivoSignUtils.getVivoSign(params, "appKey1"), signature);

        idle();
        assertEquals(asList("payFailed " + P1, "eventOpenVivoPayCallBack 支付失败：未知错误:UNPAID"), game.events);
        assertFalse(cache().contains(cpOrderNo));
    }

    @Test
    public void paidOrderIsReportedAndCancelledOneDropped() {
        VivoUnionSDK.payResultCode = 0;
        // With isStopDispatch true, paySuccess gets the flag and no vivo pay event is expected to
        // follow.
        String cpOrderNo = pay("{\"isStopDispatch\":true}");
        idle();
        assertEquals(asList("paySuccess true"), game.events);
        assertFalse(cache().contains(cpOrderNo));
        assertReported(cpOrderNo);

        VivoUnionSDK.payResultCode = -1;
        cpOrderNo = pay(P1);
        idle();
        assertEquals(asList("payCancel " + P1), game.events);
        assertFalse(cache().contains(cpOrderNo));
    }

    @Test
    public void missedOrderIsDeliveredOnlyWithItsCacheAndReported() {
        VivoUnionSDK.payResultCode = -100;
        String cpOrderNo = pay(P1);
        idle();
        // An unknown result is expected to be delivered as a missed order, followed by an account
        // task event.
        assertEquals(asList(PRE_PAY, "eventULAccountTask [2, ULVivoSdk, , 6.0, success]"), game.events);
        assertFalse(cache().contains(cpOrderNo));
        assertReported(cpOrderNo);

        cpOrderNo = pay(P1);
        // The cache is dropped before the result arrives; the order must still be reported so it
        // is not offered again.
        cache().edit().remove(cpOrderNo).commit();
        idle();
        assertReported(cpOrderNo);
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        JsonValue exitParams = JsonObject.readFrom("{\"from\":\"menu\"}");
        sdk.exitGame(game, exitParams);
        click(BUTTON_POSITIVE);
        sdk.exitGame(game, exitParams);
        click(BUTTON_NEGATIVE);
        assertEquals(asList("exitConfirm {\"from\":\"menu\"}", "exitCancel {\"from\":\"menu\"}"), game.events);
    }

    @Test
    public void signatureSortsKeysAndLeavesOutEmptyAndSignValues() {
        Map<String, String> params = new HashMap<String, String>();
        // signMethod, signature and the empty extInfo must all be left out, and the rest sorted by
        // key.
        params.put("signMethod", "MD5");
        params.put("signature", "x");
        params.put("productName", "Gems");
        params.put("orderAmount", "600");
        params.put("extInfo", "");
        params.put("appId", "a1");
        // md5("appId=a1&orderAmount=600&productName=Gems&" + md5("k")), by md5sum
        assertEquals("cf0330cd094dbadb09d4ffb904d00b99", VivoSignUtils.getVivoSign(params, "k"));
    }
}
