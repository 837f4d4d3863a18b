package com.caltarex.proxylet.auth.utils;

/**
 * All base64 encode and decode functions are in this class
 */
public abstract class Base64Helper {

    // Mapping table from 6-bit nibbles to Base64 characters
    private static byte[] base64EncMap = { (byte) 'A', (byte) 'B',
            (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
            (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
            (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q',
            (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V',
            (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a',
            (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
            (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k',
            (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
            (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u',
            (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
            (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
            (byte) '+', (byte) '/' };

    /**
     * Covers ASCII 0-127 only. Characters outside the alphabet map to 0, the same as 'A'.
     */
    private static byte[] base64DecMap = new byte[128]; // Mapping table from
                                                        // Base64 characters to
                                                        // 6-bit nibbles.

    static {
        // Each alphabet character's index is stored at its ASCII position, e.g. 'B' -> 1.
        for (int i = 0; i < base64EncMap.length; i++)
            base64DecMap[base64EncMap[i]] = (byte) i;
    }

    /**
     * Encodes a String into a Base64 String
     * 
     * @param s
     * @return the encoded String
     */
    public static final String encode(String s) {
        if (s == null)
            return null;
        // Uses the platform default charset, both here and when building the result.
        return new String(encode(s.getBytes()));
    }

    /**
     * Encodes a byte[] into Base64 bytes
     * 
     * @param org
     * @return the encoded bytes
     */
    public static final byte[] encode(byte[] org) {
        if (org == null)
            return null;
        // Rounds up to whole 4-character groups: 5 input bytes -> 8 output characters.
        byte[] b = new byte[((org.length + 2) / 3) * 4];
        int i = 0;
        int i2 = 0;
        while (i < org.length - 2) {
            // Bytes are sign-extended when shifted, so every shift is masked to keep only the
            // wanted bits.
            b[i2++] = base64EncMap[(org[i] >>> 2) & 0x3F];
            b[i2++] = base64EncMap[(org[i + 1] >>> 4) & 0x0F
                | ((org[i] << 4) & 0x3F)];
            b[i2++] = base64EncMap[(org[i + 2] >>> 6) & 0x03
                | ((org[i + 1] << 2) & 0x3F)];
            b[i2++] = base64EncMap[org[i + 2] & 0x3F];
            i += 3;
        }
        // A tail of 1 or 2 bytes gives 2 or 3 characters. The rest of the group is filled with '='
        // below.
        if (i < org.length) {
            b[i2++] = base64EncMap[(org[i] >>> 2) & 0x3F];
            if (i < org.length - 1) {
                b[i2++] = base64EncMap[(org[i + 1] >>> 4) & 0x0F
                    | ((org[i] << 4) & 0x3F)];
                b[i2++] = base64EncMap[(org[i + 1] << 2) & 0x3F];
            } else
                b[i2++] = base64EncMap[(org[i] << 4) & 0x3F];
        }
        while (i2 < b.length)
            b[i2++] = (byte) '=';
        return b;
    }

    /**
     * Decodes a Base64 encoded String
     * 
     * @param s
     * @return The decoded String
     */
    public static final String decode(String s) {
        if (s == null)
            return null;
        return new String(decode(s.getBytes()));
    }

    /**
     * Decodes a byte[] containing Base64 encoded data
     * 
     * @param encodedBytes
     * @return the decoded data
     */
    public static final byte[] decode(byte[] encodedBytes) {
        if (encodedBytes == null)
            return null;
        int idx;
        for (idx = encodedBytes.length; idx > 0 && encodedBytes[idx - 1] == '='; idx--)
            ;

        // Length = unpadded length minus one per 4-character group: "QUJDRA==" has 6 data
        // characters in 2 groups -> 4 bytes.
        byte b[] = new byte[idx - (encodedBytes.length / 4)];
        // Translated in place to 6-bit values, so the caller's array is overwritten. Bytes above
        // 127 are outside the alphabet too.
        for (int i = 0; i < encodedBytes.length; i++)
            encodedBytes[i] = encodedBytes[i] < 0 ? 0 : base64DecMap[encodedBytes[i]];

        int i = 0, i2 = 0;
        for (; i2 < b.length - 2; i += 4, i2 += 3) {
            b[i2] = (byte) (((encodedBytes[i] << 2) & 0xFF) | ((encodedBytes[i + 1] >>> 4) & 0x3));
            b[i2 + 1] = (byte) (((encodedBytes[i + 1] << 4) & 0xFF) | ((encodedBytes[i + 2] >>> 2) & 0xF));
            b[i2 + 2] = (byte) (((encodedBytes[i + 2] << 6) & 0xFF) | (encodedBytes[i + 3] & 0x3F));
        }
        // Handles the one or two bytes left over from the final padded group.
        if (i2 < b.length)
            b[i2] = (byte) (((encodedBytes[i] << 2) & 0xFF) | ((encodedBytes[i + 1] >>> 4) & 0x3));
        if (++i2 < b.length)
            b[i2] = (byte) (((encodedBytes[i + 1] << 4) & 0xFF) | ((encodedBytes[i + 2] >>> 2) & 0xF));

        return b;
    }
}
