/*
 * Tests how AdvertisementUtils splits a raw advertisement into length-prefixed records, where each
 * length byte counts the type byte and the data that follow. Parsing stops at a zero length or a
 * zero type. findByType returns the first record of a type, and filterByType keeps all of them in
 * order.
 */
package com.telmeno.advertisement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdvertisementUtilsTest {

    /**
     * The cast keeps the low 8 bits, so values such as 0xFF can be written as ints and become the
     * signed byte -1.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void splitsRecordsAndStopsAtPaddingOrZeroType() {
        // flags, two manufacturer records, then the zero padding of a scan record
        AdvertisementList ads = AdvertisementUtils.parseAdvertisements(
                bytes(0x02, 0x01, 0x06, 0x03, 0xFF, 0x01, 0x02, 0x02, 0xFF, 0x07, 0x00, 0x00, 0x05, 0x09));
        // Traced: 02 01 06 gives type 1 with data 06, 03 FF 01 02 gives type 255 with data 01 02,
        // and 02 FF 07 gives type 255 with data 07. The next length byte is 00, so the trailing
        // bytes are ignored.
        assertEquals(3, ads.size());
        assertEquals(1, ads.get(0).getType());
        assertArrayEquals(bytes(0x06), ads.get(0).getData());
        assertEquals(255, ads.get(1).getType());
        assertArrayEquals(bytes(0x01, 0x02), ads.get(1).getData());
        assertArrayEquals(bytes(0x07), ads.get(2).getData());

        // The first record has type 0, so parsing ends with no records even though a well-formed
        // record follows.
        assertTrue(AdvertisementUtils.parseAdvertisements(bytes(0x02, 0x00, 0x06, 0x02, 0x0A, 0xF4)).isEmpty());
    }

    @Test
    public void findTakesTheFirstMatchAndFilterKeepsAllInOrder() {
        AdvertisementList ads = AdvertisementUtils.parseAdvertisements(
                bytes(0x02, 0xFF, 0x01, 0x02, 0x0A, 0xF4, 0x02, 0xFF, 0x02));
        // assertSame shows findByType returns the list's own element, the first of the two
        // type-255 records.
        assertSame(ads.get(0), AdvertisementUtils.findByType(ads, 255));
        assertNull(AdvertisementUtils.findByType(ads, 9));
        AdvertisementList manufacturer = AdvertisementUtils.filterByType(ads, 255);
        assertEquals(2, manufacturer.size());
        // The type-10 record in between is dropped, and the second type-255 record keeps its place
        // at index 1.
        assertArrayEquals(bytes(0x02), manufacturer.get(1).getData());
    }
}
