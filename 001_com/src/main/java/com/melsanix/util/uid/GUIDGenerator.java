package com.melsanix.util.uid;

import java.util.UUID;

/**
 * Generates globally unique ids: the given prefix (see GUIDConstants)
 * followed by 32 hexadecimal digits of a random UUID. The ids hold no commas,
 * spaces or dashes, so they can be listed in attributes and used as XML names.
 */
public class GUIDGenerator {

    public static String generateGUID(String prefix) {
        // A UUID prints as 36 characters with four dashes. Dropping the dashes leaves 32.
        String uuid = UUID.randomUUID().toString();
        // 40 leaves room for a prefix of up to 8 characters before the buffer grows.
        StringBuffer buffer = new StringBuffer(40);
        // A null prefix gives just the 32 digits.
        if (prefix != null) {
            buffer.append(prefix);
        }
        for (int i = 0; i < uuid.length(); i++) {
            char ch = uuid.charAt(i);
            if (ch != '-') {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
