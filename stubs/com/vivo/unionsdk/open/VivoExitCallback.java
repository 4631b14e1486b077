// Stand-in for the vivo Union SDK's exit callback (no registry serves the SDK).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
