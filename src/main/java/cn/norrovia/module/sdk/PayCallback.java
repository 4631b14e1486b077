/*
 * Implemented by the game: three pay outcomes receive a pay-info object and an isStopDispatch
 * flag, two exit outcomes receive the exit parameters, and getPayInfoObj supplies named pay
 * configuration.
 */
package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

// 游戏实现的支付与退出回调
public interface PayCallback {
    void paySuccess(JsonObject payInfo, boolean isStopDispatch);

    void payCancel(JsonObject payInfo, boolean isStopDispatch);

    void payFailed(JsonObject payInfo, boolean isStopDispatch);

    void exitConfirm(JsonValue exitParams);

    void exitCancel(JsonValue exitParams);

    // 游戏的支付配置：以payId为键，每项含price（分）
    JsonObject getPayInfoObj(String name);
}
