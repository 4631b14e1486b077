/*
 * Signs vivo order parameters; the private md5 helper hashes both appKey and the joined string.
 */
package cn.norrovia.module.sdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

// vivo订单签名：空值与signature、signMethod不参与，按键排序，末尾拼接appKey的MD5
public class VivoSignUtils {

    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys case-sensitively and rejects null keys; each kept pair ends with
        // '&', so md5(appKey) follows the last one.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null && !value.isEmpty() && !key.equals("signature") && !key.equals("signMethod")) {
                sb.append(key).append('=').append(value).append('&');
            }
        }
        return md5(sb.append(md5(appKey)).toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Reading the digest as positive and padding to 32 digits gives lowercase hex with
            // leading zeros kept.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
