// Stand-in for the vivo Union SDK, a sign-in and billing service that no registry serves.
// Logs in a local account through a plain dialog, answers payments unpaid unless a test sets
// payResultCode, and keeps paid or unknown orders in memory as missed orders until reported.
// It calls no server: the notify URL is only carried.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    // Set by tests only: 0 paid, -1 cancelled, -100 unknown; else the order failed
    public static int payResultCode = -2;
    // Set by tests only: whether the logged-in account has passed the real-name check
    public static boolean realNameVerified = false;
    // What the SDK was last handed, and the kept account callback, for tests
    public static VivoPayInfo lastPayInfo;
    public static VivoAccountCallback accountCallback;

    private static final String LOCAL_OPEN_ID = UUID.randomUUID().toString().replace("-", "");
    private static String loggedInOpenId;
    private static MissOrderEventHandler missOrderEventHandler;
    private static final List<OrderResultInfo> unreportedOrders = new ArrayList<OrderResultInfo>();

    /**
     * An empty body here; the real initSdk initializes the SDK for the given appId.
     */
    public static void initSdk(Context context, String appId, boolean isCarrier) {
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void login(Activity activity) {
        showDialog(activity, "Log in", () -> {
            loggedInOpenId = LOCAL_OPEN_ID;
            accountCallback.onVivoAccountLogin("player", LOCAL_OPEN_ID, UUID.randomUUID().toString());
        }, accountCallback::onVivoAccountLoginCancel);
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (loggedInOpenId == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realNameVerified, 0);
        }
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        showDialog(activity, "Exit", callback::onExitConfirm, callback::onExitCancel);
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        int code = payResultCode;
        OrderResultInfo result = new OrderResultInfo(payInfo.getParams().get("cpOrderNumber"),
                UUID.randomUUID().toString().replace("-", ""), code == 0 ? OrderResultInfo.OrderStatus.PAID
                : code == -100 ? OrderResultInfo.OrderStatus.UNKNOWN : OrderResultInfo.OrderStatus.UNPAID,
                payInfo.getParams().get("extUid"));
        if (code == 0 || code == -100) {
            unreportedOrders.add(result);
        }
        // The player pays in the SDK's own screens: the answer comes later
        new Handler(Looper.getMainLooper()).post(() -> callback.onVivoPayResult(code, result));
    }

    public static void queryMissOrderResult(String openId) {
        List<OrderResultInfo> orders = new ArrayList<OrderResultInfo>();
        for (OrderResultInfo order : unreportedOrders) {
            if (order.extUid.equals(openId)) {
                orders.add(order);
            }
        }
        if (missOrderEventHandler != null) {
            missOrderEventHandler.process(orders);
        }
    }

    public static void reportOrderComplete(List<String> ids, boolean isCpOrder) {
        unreportedOrders.removeIf(order -> ids.contains(isCpOrder ? order.getCpOrderNumber() : order.getTransNo()));
    }

    private static void showDialog(Activity activity, String yes, Runnable onYes, Runnable onCancel) {
        new AlertDialog.Builder(activity).setCancelable(false)
                .setPositiveButton(yes, (dialog, which) -> onYes.run())
                .setNegativeButton("Cancel", (dialog, which) -> onCancel.run())
                .show();
    }
}
