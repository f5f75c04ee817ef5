/*
 * Tests the packet BlePacketBuilder writes from scan entries. A header holds the total length and
 * the entry count. Each entry then holds its timestamp, a record count and typed, length-prefixed
 * records taken from the raw scan data, with multi-byte ids and UUIDs rewritten in big-endian
 * order. computeLength must predict toBytes' size, and getLatestTimestamp reports 2 after the
 * entries stamped 1 and 2.
 */
package com.telmeno.models;

import static com.telmeno.models.BleScanDataTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlePacketBuilderTest {

    @Test
    public void oneEntryIsWrittenRecordByRecord() {
        BlePacketBuilder builder = new BlePacketBuilder();
        builder.addEntry(new BleScanData(1000L, "AA:BB", hex(
                "03 09 42 31  02 0A F4  03 03 AA FE  05 FF 4C 00 07 08  06 16 AA FE 01 02 03"), -70));

        byte[] packet = builder.toBytes();
        // 55 is 0x37, the packet's first two bytes: a 4-byte header, an 8-byte timestamp, 6 bytes
        // of count and RSSI, 8 for the address and 29 for the five records.
        assertEquals(55, builder.computeLength());
        assertArrayEquals(hex("00 37 00 01" // total length, entry count
                + " 00 00 00 00 00 00 03 E8" // timestamp
                + " 07 01 00 02 00 46" // 7 records, BLE, RSSI record of 2 bytes: 70
                + " 09 00 05 41 41 3A 42 42" // address
                + " 02 00 02 42 31" // local name
                + " 03 00 02 FE AA" // service UUID, big-endian
                + " 04 00 01 F4" // TX power
                + " 05 00 04 4C 00 07 08" // manufacturer id as on air, then its data
                + " 06 00 05 FE AA 01 02 03"), // 16-bit service data
                packet);
    }

    @Test
    public void entriesFollowEachOtherAndServiceDataCodeFollowsUuidSize() {
        BlePacketBuilder builder = new BlePacketBuilder();
        // Type 0x20 is service data with a 32-bit UUID; its little-endian bytes 78 56 34 12 come
        // out as 12 34 56 78 under code 0x0E.
        builder.addEntry(new BleScanData(1L, "A", hex("07 20 78 56 34 12 01 02"), -50));
        builder.addEntry(new BleScanData(2L, "B",
                hex("12 21 9E CA DC 24 0E E5 A9 E0 93 F3 A3 B5 01 00 40 6E 09"), -51));

        byte[] packet = builder.toBytes();
        // 69 is 0x45, the length written at the start of the header.
        assertEquals(69, packet.length);
        assertEquals(builder.computeLength(), packet.length);
        assertArrayEquals(hex("00 45 00 02"), Arrays.copyOfRange(packet, 0, 4));
        // Entry one starts at offset 4: 8 timestamp bytes, 6 bytes of count and RSSI, 4 address
        // bytes, then its service data record fills offsets 22 to 30.
        assertArrayEquals(hex("0E 00 06 12 34 56 78 01 02"), Arrays.copyOfRange(packet, 22, 31));
        // Entry two follows straight on at offset 31, its timestamp 2 followed by its record count
        // 3.
        assertArrayEquals(hex("00 00 00 00 00 00 00 02 03"), Arrays.copyOfRange(packet, 31, 40));
        // A 128-bit UUID gets code 0x0F and is reversed whole, so 3 header bytes, 16 UUID bytes
        // and 1 data byte make 20.
        assertArrayEquals(hex("0F 00 11 6E 40 00 01 B5 A3 F3 93 E0 A9 E5 0E 24 DC CA 9E 09"),
                Arrays.copyOfRange(packet, 49, 69));
        assertEquals(2L, builder.getLatestTimestamp());
    }
}
