// Stand-in for the vivo Union SDK's real-name callback (no registry serves the SDK).
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean alreadyRealName, int needRealNameUserType);

    void onGetRealNameInfoFailed();
}
