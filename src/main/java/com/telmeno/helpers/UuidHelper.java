/*
 * Converts between Bluetooth UUIDs and the 2, 4 or 16 byte forms found in advertisement data.
 * fromBytes expands short forms onto the base UUID. An instance wraps a UUID and, through
 * isBaseUuid, finds the shortest form that rebuilds it, so fromBytes(new UuidHelper(u).getBytes())
 * gives back u.
 */
package com.telmeno.helpers;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Bluetooth UUIDs in their short (16 or 32 bit) or full (128 bit) byte forms. Short UUIDs stand
 * for the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805F9B34FB with xxxx filled in.
 */
public class UuidHelper {

    /**
     * Low 64 bits of the base UUID, the same for every short UUID.
     */
    private static final long BASE_LSB = 0x800000805F9B34FBL;
    /**
     * Low 32 bits of the base UUID's high half; the short value fills the 32 bits above them.
     */
    private static final long BASE_MSB_LOW = 0x00001000L;

    private final UUID mUuid;

    public UuidHelper(ParcelUuid uuid) {
        mUuid = uuid.getUuid();
    }

    /**
     * Builds a UUID from 2, 4 or 16 bytes, most significant byte first: {0x18, 0x0F} gives
     * 0000180F-0000-1000-8000-00805F9B34FB.
     *
     * @throws IllegalArgumentException for any other length
     */
    public static ParcelUuid fromBytes(byte[] bigEndianBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bigEndianBytes);
        switch (bigEndianBytes.length) {
            case 2:
                // The mask undoes the sign extension of getShort: 0xFE2C read as a short is
                // negative, and without the mask the high bits would fill with ones.
                return new ParcelUuid(new UUID(((buffer.getShort() & 0xFFFFL) << 32) | BASE_MSB_LOW, BASE_LSB));
            case 4:
                return new ParcelUuid(new UUID(((buffer.getInt() & 0xFFFFFFFFL) << 32) | BASE_MSB_LOW, BASE_LSB));
            case 16:
                // Java evaluates arguments left to right, so the first getLong reads the high
                // half.
                return new ParcelUuid(new UUID(buffer.getLong(), buffer.getLong()));
            default:
                throw new IllegalArgumentException("A UUID is 2, 4 or 16 bytes long, not " + bigEndianBytes.length);
        }
    }

    private boolean isBaseUuid() {
        return mUuid.getLeastSignificantBits() == BASE_LSB
                && (mUuid.getMostSignificantBits() & 0xFFFFFFFFL) == BASE_MSB_LOW;
    }

    /**
     * 2 for a 16-bit UUID, 4 for a 32-bit one, 16 otherwise; always getBytes().length.
     */
    public int getByteLength() {
        if (isBaseUuid()) {
            // Example: 0000180F-0000-1000-8000-00805F9B34FB gives 0x180F, so 2;
            // 12345678-0000-1000-8000-00805F9B34FB gives 0x12345678, above 0xFFFF, so 4.
            long shortValue = mUuid.getMostSignificantBits() >>> 32;
            return shortValue <= 0xFFFFL ? 2 : 4;
        }
        return 16;
    }

    /**
     * The shortest byte form of the UUID, most significant byte first.
     */
    public byte[] getBytes() {
        int length = getByteLength();
        ByteBuffer buffer = ByteBuffer.allocate(length);
        long shortValue = mUuid.getMostSignificantBits() >>> 32;
        if (length == 2) {
            // The casts keep the low 16 or 32 bits, which hold the whole value, since
            // getByteLength chose the length from that same value.
            buffer.putShort((short) shortValue);
        } else if (length == 4) {
            buffer.putInt((int) shortValue);
        } else {
            buffer.putLong(mUuid.getMostSignificantBits());
            buffer.putLong(mUuid.getLeastSignificantBits());
        }
        return buffer.array();
    }
}
