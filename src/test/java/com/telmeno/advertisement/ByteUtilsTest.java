/*
 * Tests ByteUtils conversions between bytes and numbers. bytesToInt and bytesToShort read
 * big-endian, and reverseBytes flips an array in place, which turns a little-endian input into the
 * order bytesToInt expects. Values that are negative or have the high bit set must round-trip
 * without loss.
 */
package com.telmeno.advertisement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilsTest {

    @Test
    public void readsBigEndianAndLittleEndianAfterReversing() {
        byte[] bytes = {0x00, 0x00, 0x01, 0x02};
        // 00 00 01 02 read big-endian is 0x0102 = 258.
        assertEquals(258, ByteUtils.bytesToInt(bytes));
        ByteUtils.reverseBytes(bytes);
        assertArrayEquals(new byte[]{0x02, 0x01, 0x00, 0x00}, bytes);
        // The same array now reads as 0x02010000, since reverseBytes changed it in place.
        assertEquals(0x02010000, ByteUtils.bytesToInt(bytes));
        // The high bit of 0xFF01 makes the short negative, so the expected value is cast to short.
        assertEquals((short) 0xFF01, ByteUtils.bytesToShort(new byte[]{(byte) 0xFF, 0x01}));
    }

    @Test
    public void unsignedBytesAndRoundTrips() {
        // The signed byte -1 comes back as 255.
        assertEquals(255, ByteUtils.toUnsignedInt((byte) 0xFF));
        assertEquals(-123456, ByteUtils.bytesToInt(ByteUtils.intToBytes(-123456)));
        assertArrayEquals(new byte[]{0x12, 0x34}, ByteUtils.shortToBytes((short) 0x1234));
    }
}
