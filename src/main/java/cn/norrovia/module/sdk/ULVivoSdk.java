/*
 * Wraps VivoUnionSDK behind one lazily created instance that handles paying, logging in, exiting,
 * real-name checks and missed orders. init stores the app id and key, and pay signs an order with
 * them. pay also caches the game's pay JSON under the order number, so that deliverProduct can
 * still finish an order whose result came back later through the missed-order handler. A login
 * records the openId, removes the black cover view, then starts a real-name check and a
 * missed-order query. Every real-name outcome, including "skip", reaches the game as an
 * eventOnCheckRealNameResult event.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All fields belong to the single instance, so the SDK callbacks registered below all read and
 * write the same openId, callback and backboard.
 */
public class ULVivoSdk {
    private static final String TAG = "ULVivoSdk";
    // 渠道支付信息对象名
    public static final String CHANNEL_PAY_INFO_OBJ_NAME = "o_sdk_pay_vivo_pay_info";
    // 回调地址
    private static final String NOTIFY_URL = "http://203.0.113.10:8051/vcoin/notifyStubAction";

    /**
     * Set by init; pay uses appId in the order map and appKey only to compute the signature.
     */
    private String appId = "";
    private String appKey = "";
    /**
     * pay results, exitGame and deliverProduct all call this directly, so setPayCallBack must run
     * before any of them.
     */
    private PayCallback callback;
    /**
     * Filled by the login callback and cleared on logout or login cancel; pay sends it as the ext
     * uid and queryMissOrderResult queries by it.
     */
    private String openId = "";
    private static ULVivoSdk instance;
    /**
     * Shared-storage group whose keys are cp order numbers and whose values are the pay JSON
     * strings saved by pay.
     */
    private static final String PAY_SHARED_NAME = "payCacheInfo";
    // 是否启用登录
    private boolean loginEnabled = false;
    // 登录取消时是否强制登录
    private boolean forceLogin = false;
    /**
     * The cover view currently shown, or null when none is shown; removeBackboard nulls it, so a
     * second removal does nothing.
     */
    private FrameLayout backboard;

    /**
     * get instance
     *
     * @return instance
     */
    public synchronized static ULVivoSdk getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one object.
        if (instance == null) {
            instance = new ULVivoSdk();
        }
        return instance;
    }


    private ULVivoSdk() {
    }

    public void init(final Context context, String appId, String appKey, boolean carrier) {
        this.appId = appId; // 游戏AppID
        this.appKey = appKey;
        VivoUnionSDK.initSdk(context, appId, carrier);
    }

    public void setPayCallBack(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(final Activity activity, final JsonObject payInfo, String officialProdPrice, String subject) {
        // Read once here and captured by the result callback, so success, cancel and failure all
        // pass the same flag.
        boolean isStopDispatch = ULTool.GetJsonValBoolean(payInfo, "isStopDispatch", false);

        // 获取下单参数
        Map<String, String> orderParams = new HashMap<String, String>();
        // This number is both the cpOrderNumber sent to the SDK and the cache key; the result's
        // getCpOrderNumber is later used to delete that same entry.
        String cpOrderNo = ULTool.createOrderNo(activity);
        orderParams.put("appId", appId);
        orderParams.put("cpOrderNumber", cpOrderNo);
        orderParams.put("extInfo", "extInfo_test");
        orderParams.put("notifyUrl", NOTIFY_URL);
        orderParams.put("orderAmount", officialProdPrice);
        orderParams.put("productDesc", subject);
        orderParams.put("productName", subject);

        // The signature covers exactly these map entries, and the builder below reads its fields
        // from the same map so that the signed and sent values stay identical.
        String vivoSignature = VivoSignUtils.getVivoSign(orderParams, appKey);

        // 支付参数
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(appId)
                .setCpOrderNo(orderParams.get("cpOrderNumber"))
                .setExtInfo(orderParams.get("extInfo"))
                .setNotifyUrl(NOTIFY_URL)
                .setOrderAmount(orderParams.get("orderAmount"))
                .setProductDesc(orderParams.get("productDesc"))
                .setProductName(orderParams.get("productName"))
                .setVivoSignature(vivoSignature)
                .setExtUid(openId).build();

        // Saved before payV2, so an order whose result is lost or unknown can still be matched by
        // deliverProduct.
        savePayCacheInfo(activity, cpOrderNo, payInfo.toString());
        // 调起支付
        VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
                ULLog.i("ULVivoSdk:code=" + code);
                switch (code) {
                    case 0:
                        // 支付成功
                        ULLog.i(TAG + "支付成功");
                        callback.paySuccess(payInfo, isStopDispatch);
                        // A finished order is reported complete and its cache entry dropped, so a
                        // later missed-order query finds no cached info for it and will not
                        // deliver it again.
                        reportOrderComplete(orderResultInfo.getTransNo());
                        removePayCacheInfo(activity, orderResultInfo.getCpOrderNumber());
                        break;
                    case -100:
                        // 当前状态未定，接下来可以开启查询本订单支付结果，拿到最终状态
                        ULLog.i(TAG + "未知状态,准备从后台查询订单");
                        // The cache entry is kept on purpose; if the query returns this order,
                        // deliverProduct uses that entry to deliver it.
                        queryMissOrderResult();
                        break;
                    case -1:
                        // 支付取消
                        ULLog.i(TAG + "支付取消");
                        callback.payCancel(payInfo, isStopDispatch);
                        removePayCacheInfo(activity, orderResultInfo.getCpOrderNumber());
                        break;
                    default:
                        // 支付失败
                        callback.payFailed(payInfo, isStopDispatch);
                        // The status enum name is added to the message, which leaves as an
                        // eventOpenVivoPayCallBack event.
                        showPayMessage("支付失败：未知错误:" + orderResultInfo.getOrderStatus().name());
                        removePayCacheInfo(activity, orderResultInfo.getCpOrderNumber());
                        break;
                }
            }
        });
    }

    // 显示支付后信息
    private void showPayMessage(String msg) {
        ULLog.e(TAG + "vivo pay failed:" + msg);
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenVivoPayCallBack", msg);
    }

    // 打开登录Dialog
    public void login(final Activity activity) {
        // With login disabled no SDK login runs, and the game gets "skip" at once, just as after a
        // non-forced cancel.
        if (isLoginEnabled()) {
            addBackboard();
            // 3秒后移除遮挡层
            Handler handler = new Handler(Looper.getMainLooper());
            // The cover is removed after 3000 ms even if no account callback arrives; login or
            // cancel may remove it sooner.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeBackboard();
                }
            }, 3 * 1000);

            VivoUnionSDK.login(activity);
        } else {
            // 未启用登录，直接返回跳过
            onCheckRealNameResult("skip");
        }
    }

    // 退出游戏
    public void exitGame(final Activity activity, final JsonValue exitParams) {
        // Both outcomes forward the same exitParams to the pay callback and do nothing else.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                callback.exitConfirm(exitParams);
            }

            @Override
            public void onExitCancel() {
                callback.exitCancel(exitParams);
            }
        });
    }

    // 登录+登出回调
    public void registerAccountCallback(final Activity activity) {
        // 账号信息回调接口注册，用于接收登录、登出回调
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {

            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                ULLog.i(TAG + "onVivoAccountLogin:useName=" + userName + ";openId=" + openId);
                // Stored before reissue runs, so the missed-order query below uses the account
                // that has just logged in.
                ULVivoSdk.this.openId = openId;
                activity.onWindowFocusChanged(true);
                removeBackboard();
                getRealNameInfo(activity);
                reissue(); // 补单
            }

            @Override
            public void onVivoAccountLogout(int logoutCode) {
                ULLog.i(TAG + "onVivoAccountLogout:logoutCode=" + logoutCode);
                ULVivoSdk.this.openId = "";
            }

            @Override
            public void onVivoAccountLoginCancel() {
                ULLog.i(TAG + "onVivoAccountLoginCancel");
                ULVivoSdk.this.openId = "";
                removeBackboard();
                // Forced login shows a toast and calls login again, which shows a new cover;
                // otherwise the game continues with "skip".
                if (isForceLogin()) {
                    ULTool.showToast(activity, "请登录后再进行游戏");
                    login(activity);
                } else {
                    onCheckRealNameResult("skip");
                }
            }
        });
    }

    public void reissue() {
        ULLog.i(TAG + "补单");
        queryMissOrderResult();
    }

    // 补单接口
    public void registerMissOrderEventHandler() {
        // 未处理订单消息接收
        VivoUnionSDK.registerMissOrderEventHandler(ULApplication.getMApplication(), new MissOrderEventHandler() {
            @Override
            public void process(List<OrderResultInfo> orderResults) {
                // 进行发货
                ULLog.i("接收未处理订单\n" + orderResults.toString());
                deliverProduct(orderResults);
            }
        });
    }

    private void deliverProduct(List<OrderResultInfo> orderResults) {
        // A null or empty list returns without reporting anything.
        if (orderResults == null || orderResults.isEmpty()) {
            return;
        }
        List<String> transNos = new ArrayList<String>();
        for (int i = 0; i < orderResults.size(); i++) {
            OrderResultInfo orderResultInfo = orderResults.get(i);
            // 获取参数
            String info = getPayCacheInfo(NorroViaManager.getGameActivity(), orderResultInfo.getCpOrderNumber());
            // An order with no cached info on this device is not delivered here; only its transNo
            // is collected for the batch report at the end.
            if (info == null || info.equals("")) {
                // 是不需要当前设备补单
                transNos.add(orderResultInfo.getTransNo());
                continue;
            }

            try {
                JsonObject infoObj = JsonObject.readFrom(info);
                String payId = ULTool.GetJsonVal(infoObj, "payId", "");
                String userData = ULTool.GetJsonVal(infoObj, "userData", "");
                // Looks up the channel pay-info object, takes the entry for payId, reads its
                // "price" string and divides by 100; for example "600" gives 6.0, and a missing
                // entry gives the default "0", so 0.0.
                float price = Float.parseFloat(ULTool.GetJsonVal(ULTool.GetJsonValObject(callback.getPayInfoObj(CHANNEL_PAY_INFO_OBJ_NAME), payId, null), "price", "0")) / 100;

                JsonObject prePayResultParams = new JsonObject();
                prePayResultParams.add("userData", userData);
                prePayResultParams.add("payId", payId);
                // Tells the game server, with code 1, that this payId and userData were delivered.
                prePayResultParams.add("code", 1);
                prePayResultParams.add("msg", "补发成功");
                ULLog.i(TAG,"补发成功");
                NorroViaManager.JsonRpcCall("/c/prePayResult", prePayResultParams);

                // The price computed above is sent as a string inside this account-task event.
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("2", "ULVivoSdk", "", String.valueOf(price), "success"));
                // Each delivered order is reported and removed one by one; if an exception is
                // thrown before this, the order stays cached and unreported, so a later query can
                // return it again.
                reportOrderComplete(orderResultInfo.getTransNo());
                removePayCacheInfo(NorroViaManager.getGameActivity(), orderResultInfo.getCpOrderNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports in one batch all orders that had no cached info on this device.
        reportOrderComplete(transNos);
    }

    // 查询丢失订单结果
    public void queryMissOrderResult() {
        VivoUnionSDK.queryMissOrderResult(openId);
    }

    // 上报补单结果
    public static void reportOrderComplete(List<String> transNos) {
        if (transNos == null || transNos.isEmpty()) {
            return;
        }
        // Passes false, the same isCpOrder value the single-id overload uses by default.
        VivoUnionSDK.reportOrderComplete(transNos, false);
    }

    public static void reportOrderComplete(String transNo) {
        reportOrderComplete(transNo, false);
    }

    public static void reportOrderComplete(String transNo, boolean isCpOrder) {
        // A null or empty transNo is ignored, with no SDK call.
        if (TextUtils.isEmpty(transNo)) {
            return;
        }
        List<String> transNos = new ArrayList<String>();
        transNos.add(transNo);
        VivoUnionSDK.reportOrderComplete(transNos, isCpOrder);
    }

    // 保持支付回调参数以便补单使用
    private void savePayCacheInfo(Activity activity, String cpOrderNo, String payCallBackInfo) {
        ULSharedInfo.getInstance().putString(activity, PAY_SHARED_NAME, cpOrderNo, payCallBackInfo);
    }

    private String getPayCacheInfo(Activity activity, String cpOrderNo) {
        // An order with nothing cached gives the default "", and deliverProduct treats that the
        // same as null.
        return ULSharedInfo.getInstance().getString(activity, PAY_SHARED_NAME, cpOrderNo, "");
    }

    private void removePayCacheInfo(Activity activity, String cpOrderNo) {
        ULSharedInfo.getInstance().remove(activity, PAY_SHARED_NAME, cpOrderNo);
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public boolean isLoginEnabled() {
        return this.loginEnabled;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public void addBackboard() {
        // Each call makes a new view and replaces the field, so removeBackboard removes only the
        // view stored most recently.
        backboard = new FrameLayout(NorroViaManager.getGameActivity());
        // Clickable, so the full-screen black layer takes the touches instead of the game below
        // it.
        backboard.setClickable(true);
        backboard.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        NorroViaManager.getGameActivity().addContentView(backboard, layoutParams);
    }

    public void removeBackboard() {
        if (backboard != null) {
            ViewGroup vp = (ViewGroup) backboard.getParent();
            if (vp != null)
                vp.removeView(backboard);
            backboard = null;
        }
    }

    public void getRealNameInfo(Activity activity) {
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean alreadyRealName, int needRealNameUserType) {
                ULLog.i("isRealName:" + alreadyRealName + ";age:" + needRealNameUserType);
                // A user who is not yet verified gives "skip", not "fail"; "fail" comes only when
                // the query itself fails, and needRealNameUserType is only logged.
                if (alreadyRealName) {
                    onCheckRealNameResult("success");
                } else {
                    onCheckRealNameResult("skip");
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                onCheckRealNameResult("fail");
            }
        });
    }

    protected void onCheckRealNameResult(String ret) {
        JsonObject refObj = new JsonObject();
        // The payload carries one of "success", "skip" or "fail" under realNameStatus.
        refObj.set("realNameStatus", ret);
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnCheckRealNameResult", refObj);
    }

}
