/*
 * Tests how BleScanData parses a raw scan record. It fills in the local name and a signed TX
 * power, keys manufacturer data by unsigned little-endian company id, lists service UUIDs with
 * 16-bit ones first, and keeps only service data that carries data. A malformed or null record
 * leaves the lists empty and keeps the RSSI. The hex helper turns spaced hex pairs into bytes and
 * is shared with the packet builder test.
 */
package com.telmeno.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScanDataTest {

    static byte[] hex(String text) {
        // Splitting on runs of whitespace lets the test strings group bytes with extra spaces.
        String[] parts = text.trim().split("\\s+");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Values above 7F wrap to negative bytes through the cast.
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }

    @Test
    public void iBeaconAdvertisementWithScanResponse() {
        // The records are flags, manufacturer data of length 0x1A = 26, a local name and TX power,
        // followed by zero padding that ends the parse.
        BleScanData data = new BleScanData(1L, "C4:7C:8D:6A:00:01", hex(
                "02 01 06"
                + " 1A FF 4C 00 02 15 E2 C5 6D B5 DF FB 48 D2 B0 60 D0 F5 A7 10 96 E0 00 01 00 02 C5"
                + " 0A 09 42 65 61 63 6F 6E 2D 30 31"
                + " 02 0A F4 00 00"), -71);

        assertEquals("Beacon-01", data.localName);
        // F4 read as a signed byte is -12.
        assertEquals(-12, data.txPower);
        assertEquals(1, data.manufacturerData.size());
        // The id bytes 4C 00 are little-endian, and the payload leaves out the type and id: 26 − 1
        // − 2 = 23 bytes.
        assertEquals(0x004C, data.manufacturerData.keyAt(0));
        ByteBuffer payload = ByteBuffer.wrap(data.manufacturerData.valueAt(0));
        assertEquals(23, payload.remaining());
        // ByteBuffer reads big-endian by default, which matches the order of the fields inside
        // this payload.
        assertEquals(0x0215, payload.getShort());
        assertEquals(UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0"), new UUID(payload.getLong(), payload.getLong()));
        assertEquals(1, payload.getShort()); // major
        assertEquals(2, payload.getShort()); // minor
        // C5 read as a signed byte is -59.
        assertEquals(-59, payload.get()); // measured power
    }

    @Test
    public void serviceUuidsAndServiceDataAreReadLittleEndian() {
        // Length 0x11 = 17 covers type 07 and one 16-byte UUID. 03 03 lists one 16-bit UUID. 0B 16
        // is service data with 8 data bytes, and the last 03 16 record holds only its UUID.
        BleScanData data = new BleScanData(1L, "C4", hex(
                "11 07 9E CA DC 24 0E E5 A9 E0 93 F3 A3 B5 01 00 40 6E"
                + " 03 03 AA FE"
                + " 0B 16 AA FE 10 F4 01 02 03 04 05 06"
                + " 03 16 0F 18"), -60);

        // 16-bit lists come before 128-bit ones, whatever the order on air
        assertEquals(Arrays.asList(ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB"),
                ParcelUuid.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")), data.serviceUuids);
        // a service data record holding only its UUID carries no data and is left out
        assertEquals(1, data.serviceData.size());
        assertArrayEquals(hex("10 F4 01 02 03 04 05 06"),
                data.serviceData.get(ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB")));
    }

    @Test
    public void manufacturerIdsAreUnsignedLittleEndian() {
        // E0 00 reads as 0x00E0 and 87 01 as 0x0187; with the high byte unsigned the second id
        // stays positive.
        BleScanData data = new BleScanData(1L, "C4", hex("05 FF E0 00 01 02 05 FF 87 01 AA BB"), -60);
        assertEquals(2, data.manufacturerData.size());
        assertArrayEquals(hex("01 02"), data.manufacturerData.get(0x00E0));
        assertArrayEquals(hex("AA BB"), data.manufacturerData.get(0x0187));
    }

    @Test
    public void malformedOrMissingScanRecordIsSwallowed() {
        // the last length byte has no type byte after it
        BleScanData truncated = new BleScanData(5L, "C4", hex("02 01 06 05"), -80);
        // The RSSI is kept even though the record could not be parsed.
        assertEquals(-80, truncated.rssi);
        assertTrue(truncated.serviceUuids.isEmpty());
        // A null scan record gives empty collections rather than an exception.
        assertEquals(0, new BleScanData(5L, "C4", null, -80).manufacturerData.size());
    }
}
