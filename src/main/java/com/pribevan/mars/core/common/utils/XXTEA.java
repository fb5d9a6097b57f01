/*
 * Encrypts and decrypts strings with XXTEA. Encrypt packs the text's bytes into little-endian
 * ints, appends the byte length, mixes them under a four-int key built from the key's bytes and
 * hands the result to Base64Kit. Decrypt reverses each step and uses the stored length to cut off
 * the padding. Both sides use the platform default charset, so the two ends must agree on it.
 */
package com.pribevan.mars.core.common.utils;

/**
 * ====XXTEA加密算法====
 *
 */

public class XXTEA {
    /**
     * Added to the running sum once per round; decryption starts from rounds times this value and
     * subtracts it once per round, so the sum is back at zero exactly when the last round is
     * undone.
     */
    private static int delta = 0x9e3779b9;
    private XXTEA() {}
    private static int MX(int sum, int y, int z, int p, int e, int[] k) {
        // p & 3 ^ e selects one of four key words, so only k[0] to k[3] are ever read.
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    /**
     * Encrypt Function
     */
    public static String Encrypt(String str, String key) {
        return Base64Kit.Trimmed_Encode(_encrypt(str.getBytes(), key.getBytes()));
    }

    /**
     * Decrypt Function
     */
    public static String Decrypt(String str, String key) {
        try {
            return new String(_decrypt(Base64Kit.Trimmed_Decode(str), key.getBytes()));
        } catch (Exception e) {
            // Any failure yields an empty string, including the null that _toByteArray returns for
            // an out-of-range stored length, which makes new String throw.
            return "";
        }
    }

    private static byte[] _encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // The data is packed with its length as an extra int, so even one byte gives two ints and
        // the cipher always runs.
        return _toByteArray(_encrypt(_toIntArray(data, true),
                _toIntArray(key, false)), false);
    }

    private static byte[] _decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return _toByteArray(_decrypt(_toIntArray(data, false),
                _toIntArray(key, false)), true);
    }

    private static int[] _encrypt(int[] v, int[] k) {
        int length = v.length - 1;
        if (length < 1) {
            return v;
        }
        // A short key is zero-padded to four ints in a new array, and the caller's array is left
        // as it is.
        if (k.length < 4) {
            int key[] = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[length];
        int y = v[0];
        int sum = 0;
        int p;
        // Shorter blocks get more rounds: with three ints, length is 2 and rounds is 6 + 52 / 3 =
        // 23.
        int rounds = 6 + 52 / (length + 1);
        while (rounds-- > 0) {
            sum += delta;
            int e = (sum >>> 2) & 3;
            for (p = 0; p < length; p++) {
                y = v[p + 1];
                z = v[p] += MX(sum, y, z, p, e, k);
            }
            y = v[0];
            // After the loop p equals length, so the last word is mixed with v[0] as its
            // neighbour, which wraps the block around.
            z = v[length] += MX(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] _decrypt(int[] v, int[] k) {
        int length = v.length - 1;
        if (length < 1) {
            return v;
        }
        if (k.length < 4) {
            int key[] = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[length];
        int y = v[0];
        int sum = (6 + 52 / (length + 1)) * delta;
        int p;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            for (p = length; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= MX(sum, y, z, p, e, k);
            }
            z = v[length];
            y = v[0] -= MX(sum, y, z, p, e, k);
            sum -= delta;
        }
        return v;
    }

    /**
     * 将byte数组转换成int数组
     */
    private static int[] _toIntArray(byte[] data, boolean includeLength) {
        // Byte i goes into int i/4 at bit (i%4)*8; five bytes give n = 2 and, with the length
        // included, int[3] with 5 stored in result[2].
        int n = (((data.length & 3) == 0) ? (data.length >>> 2)
                : ((data.length >>> 2) + 1));
        int result[];

        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        n = data.length;
        for (int i = 0; i < n; i++) {
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] _toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;

        if (includeLength) {
            int m = data[data.length - 1];
            // m is the original byte count taken from the last int; a value larger than the array
            // can hold is rejected with null.
            if (m > n) {
                return null;
            } else {
                n = m;
            }
        }
        byte[] result = new byte[n];

        for (int i = 0; i < n; i++) {
            result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3))  & 0xff);
        }
        return result;
    }
}
