/*
 * Computes an MSB-first CRC over bytes with a 256-entry table built once at class load; update
 * continues from any caller-given crc and applies no initial value or final inversion.
 */
package util.checksum;

public abstract class Crc32 {
    private static final int CRC32_ZIP_POLY32 = 79764919;
    public static final int[] table = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int value = i << 24;
            for (int bit = 0; bit < 8; bit++) {
                // A set top bit will be shifted out, so the polynomial is XORed into the shifted
                // value.
                if ((Integer.MIN_VALUE & value) != 0) {
                    value = (value << 1) ^ CRC32_ZIP_POLY32;
                } else {
                    value <<= 1;
                }
            }
            table[i] = value;
        }
    }

    public static int update(int crc, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // The crc's top byte XORed with the next input byte picks the table entry.
            int index = ((crc >>> 24) & 255) ^ (bytes[i] & 255);
            crc = table[index] ^ (crc << 8);
        }
        return crc;
    }
}
