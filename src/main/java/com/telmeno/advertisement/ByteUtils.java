/*
 * Static helpers that convert between primitives and big-endian byte arrays and reverse arrays in
 * place.
 */
package com.telmeno.advertisement;

import java.nio.ByteBuffer;

/**
 * {@code ByteUtils} is utils class responsible to provide common byte{@code[]}
 * operations.
 *
 */
public class ByteUtils {

    public static int toUnsignedInt(byte value) {
        // Masking drops the sign extension, so byte -1 becomes 255.
        return (value & 0xff);
    }

    public static int bytesToInt(byte[] b) {
        ByteBuffer wrapped = ByteBuffer.wrap(b);
        // A freshly wrapped ByteBuffer is big-endian and reads the first four bytes; an array
        // shorter than four throws BufferUnderflowException.
        return wrapped.getInt();
    }

    public static short bytesToShort(byte[] b) {
        ByteBuffer wrapped = ByteBuffer.wrap(b);
        return wrapped.getShort();
    }

    /**
     * Reverse the bytes in array in place.
     */
    public static void reverseBytes(byte[] array) {
        int length = array.length;
        // Swaps mirrored pairs up to the midpoint; in an odd-length array the middle byte stays
        // put.
        for (int i = 0; i < length / 2; i++) {
            byte temp = array[i];
            array[i] = array[length - 1 - i];
            array[length - 1 - i] = temp;
        }
    }

    public static byte[] intToBytes(int i) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(i);
        // Returns the buffer's backing array, which holds the four bytes in big-endian order.
        return buffer.array();
    }

    public static byte[] shortToBytes(short i) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(i);
        return buffer.array();
    }
}
