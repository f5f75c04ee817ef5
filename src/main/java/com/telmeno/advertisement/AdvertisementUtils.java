/*
 * Parses a raw advertisement byte array into a list of length/type/data records and offers lookups
 * on such a list. parseAdvertisements walks the bytes record by record, and findByType and
 * filterByType then select records by their type number.
 */
package com.telmeno.advertisement;

import java.util.Arrays;

/**
 * {@code AdvertisementUtils} is utils final class responsible to offer common
 * advertisement operations.
 *
 */
public final class AdvertisementUtils {

    /**
     * Linear scan that returns the first record whose type matches, or null when none match or the
     * list is empty.
     */
    public static AdvertisementData findByType(AdvertisementList advertisements, int adType) {
        for (AdvertisementData advertisement : advertisements) {
            if (advertisement.getType() == adType) {
                return advertisement;
            }
        }

        return null;
    }

    /**
     * Returns a new list holding every matching record in input order; the input list is not
     * modified, and no match gives an empty list.
     */
    public static AdvertisementList filterByType(AdvertisementList advertisements, int adType) {
        AdvertisementList filteredAds = new AdvertisementList();

        for (AdvertisementData advertisement : advertisements) {
            if (advertisement.getType() == adType) {
                filteredAds.add(advertisement);
            }
        }
        return filteredAds;
    }

    /**
     * Each record is one length byte, one type byte and then length minus one data bytes. For
     * example, {2, 0x01, 0x06, 0} reads length 2 and type 1, copies data {0x06}, moves offset to
     * 3, then stops on the zero length byte.
     */
    public static AdvertisementList parseAdvertisements(byte[] rawAdvertisement) {
        AdvertisementList advertisements = new AdvertisementList();
        int offset = 0;

        while (offset < rawAdvertisement.length) {
            byte dataLength = rawAdvertisement[offset++];

            // Data length of zero means end of advertisement
            if (dataLength == 0) {
                break;
            }

            // The type byte is widened without sign, so it always falls between 0 and 255.
            int adType = ByteUtils.toUnsignedInt(rawAdvertisement[offset++]);

            // Advertisement type zero is not valid
            if (adType == 0) {
                break;
            }

            try {
                // The length byte counts the type byte too
                if (offset + dataLength - 1 > rawAdvertisement.length) {
                    // For length 2 at offset 2 in a 4-byte array, the end is 3, which fits; an end
                    // past the array length is rejected here instead of being padded by
                    // copyOfRange.
                    throw new ArrayIndexOutOfBoundsException(offset + dataLength - 1);
                }
                byte[] data = Arrays.copyOfRange(rawAdvertisement, offset, offset + dataLength - 1);
                advertisements.add(new AdvertisementData(dataLength, adType, data));
                // Offset already sits past the type byte, so only the data bytes are skipped.
                offset += dataLength - 1;
            } catch (ArrayIndexOutOfBoundsException e) {
                // Any out-of-range record surfaces to callers as this exception rather than as an
                // index error.
                throw new UnsupportedOperationException("Advertisement does not respect AD type format, " + "thus cannot be correctly parsed");
            }
        }

        return advertisements;
    }

}
