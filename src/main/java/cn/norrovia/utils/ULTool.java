/*
 * Static helpers: lenient JSON readers that fall back to a default, an order-number generator, and
 * a toast that can be shown from any thread.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.UUID;

public class ULTool {

    public static String GetJsonVal(JsonObject obj, String key, String defValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null || value.isNull()) {
            return defValue;
        }
        // Non-string values come back as JSON text, e.g. the number 600 gives "600" and an object
        // gives its JSON; a missing key, JSON null or null obj gives defValue.
        return value.isString() ? value.asString() : value.toString();
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean defValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        // Only a real JSON boolean counts; the string "true" yields defValue.
        return value != null && value.isBoolean() ? value.asBoolean() : defValue;
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject defValue) {
        JsonValue value = obj == null ? null : obj.get(key);
        return value != null && value.isObject() ? value.asObject() : defValue;
    }

    // 订单号：时间戳+随机串，仅字母数字，不超过64位
    public static String createOrderNo(Context context) {
        // A 13-digit millisecond time plus the UUID's 32 hex digits gives 45 characters.
        return System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "");
    }

    public static String[] getStrArray(String... values) {
        return values;
    }

    public static void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
