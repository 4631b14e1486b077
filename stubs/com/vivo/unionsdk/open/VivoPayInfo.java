// Stand-in for the vivo Union SDK's pay info: the order's fields under vivo's parameter names.
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * A builder stores each order field in a string map under a fixed key, and getParams returns that
 * map itself for tests.
 */
public class VivoPayInfo {
    private final Map<String, String> params = new HashMap<String, String>();

    // What the SDK was handed, for tests
    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        private Builder set(String key, String value) {
            info.params.put(key, value);
            return this;
        }

        public Builder setAppId(String v) { return set("appId", v); }
        public Builder setCpOrderNo(String v) { return set("cpOrderNumber", v); }
        public Builder setExtInfo(String v) { return set("extInfo", v); }
        public Builder setNotifyUrl(String v) { return set("notifyUrl", v); }
        public Builder setOrderAmount(String v) { return set("orderAmount", v); }
        public Builder setProductDesc(String v) { return set("productDesc", v); }
        public Builder setProductName(String v) { return set("productName", v); }
        public Builder setVivoSignature(String v) { return set("signature", v); }
        public Builder setExtUid(String v) { return set("extUid", v); }

        public VivoPayInfo build() {
            return info;
        }
    }
}
