/*
 * Keeps the game's Activity in a static field for later lookup, and hands JsonRpcCall straight to
 * the shared ULEventDispatcher, so its listeners run synchronously on the calling thread.
 */
package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.events.ULEventDispatcher;

public class NorroViaManager {
    private static Activity gameActivity;

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    // 将调用交给游戏：以方法名为事件派发
    public static void JsonRpcCall(String method, Object params) {
        ULEventDispatcher.getInstance().dispatchEventWith(method, params);
    }
}
