// Stand-in for the vivo Union SDK's account callback (no registry serves the SDK).
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int logoutCode);

    void onVivoAccountLoginCancel();
}
