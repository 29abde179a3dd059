// Stand-in for Media3's ParsableBitArray: reads bits, most significant first, from a byte array.
// c = bitsLeft, h = readBits, d = byteAlign.
package f1;

public final class f_2 {
    public final byte[] data;
    private int byteOffset;
    private int bitOffset;

    public f_2(byte[] data) {
        this.data = data;
    }

    public int c() {
        return (data.length - byteOffset) * 8 - bitOffset;
    }

    public int h(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            value = value << 1 | (data[byteOffset] >> (7 - bitOffset) & 1);
            if (++bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
        }
        return value;
    }

    public void d() {
        if (bitOffset != 0) {
            bitOffset = 0;
            byteOffset++;
        }
    }
}
