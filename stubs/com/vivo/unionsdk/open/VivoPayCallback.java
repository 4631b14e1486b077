// Stand-in for the vivo Union SDK's pay callback (no registry serves the SDK).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
