// Stand-in for the vivo Union SDK's missed-order handler (no registry serves the SDK).
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orderResults);
}
