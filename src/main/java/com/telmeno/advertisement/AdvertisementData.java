/*
 * Holds one parsed AD record of a BLE advertisement in final fields, keeping the data array as
 * given without copying it. It also maps AD types to the byte length of the UUID their data begins
 * with. The stored length counts data bytes only, so the payload after the UUID spans getLength()
 * minus lengthForType(getType()). Example: a 0x16 record with length field 5 has 4 data bytes, 2
 * of UUID and 2 of payload.
 */
package com.telmeno.advertisement;

/**
 * One AD structure of a BLE advertisement: its length field, its type and its data bytes.
 */
public class AdvertisementData {

    private final int mLength;
    private final int mType;
    private final byte[] mData;

    /**
     * @param length the record's length field, which counts the type byte too
     * @param type   the AD type, read unsigned
     * @param data   the length-1 data bytes that follow the type byte
     */
    public AdvertisementData(int length, int type, byte[] data) {
        // Kept as the data length, so a service data record holding only a UUID is not taken for
        // one that carries data (BleScanData compares it with lengthForType).
        mLength = length - 1;
        mType = type;
        mData = data;
    }

    /**
     * Number of data bytes, the type byte excluded: 03 FF 01 02 gives 2.
     */
    public int getLength() {
        return mLength;
    }

    public int getType() {
        return mType;
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Byte length of the UUID that starts the data of a UUID list or service data record (GAP
     * assigned numbers): 16-bit for 0x02, 0x03 and 0x16, 32-bit for 0x04, 0x05 and 0x20, 128-bit
     * for 0x06, 0x07 and 0x21. Other types hold no UUID and give 0.
     */
    public static int lengthForType(int type) {
        // Example: 0x03 gives 2, 0x21 gives 16, and 0xFF, which holds no UUID, gives 0.
        switch (type) {
            case 0x02:
            case 0x03:
            case 0x16:
                return 2;
            case 0x04:
            case 0x05:
            case 0x20:
                return 4;
            case 0x06:
            case 0x07:
            case 0x21:
                return 16;
            default:
                return 0;
        }
    }
}
