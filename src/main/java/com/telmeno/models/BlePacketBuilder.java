/*
 * Collects BleScanData entries and serializes them into one big-endian binary packet. The packet
 * starts with a 16-bit total byte length and a 16-bit entry count; each entry then has an 8-byte
 * timestamp, a one-byte record count and a series of records, each a type byte, a 16-bit length
 * and the value. computeLength predicts the total size, and toBytes writes that prediction into
 * the header, fills a buffer of that capacity, and logs a warning when the written size differs.
 * Strings are counted one byte per character, matching DataOutputStream.writeBytes, which writes
 * only the low byte of each char.
 */
package com.telmeno.models;

import android.os.ParcelUuid;

import com.telmeno.advertisement.ByteUtils;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.UuidHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BlePacketBuilder extends BaseMeasurement {

    /**
     * Incremented once per addEntry, then overwritten by toBytes with the byte length of the
     * packet just built.
     */
    private int packetLength = 0;

    private long latestTimestamp = 0;

    private Vector<BleScanData> entries;

    public BlePacketBuilder() {
        packetLength = 0;
        latestTimestamp = 0;
        entries = new Vector<BleScanData>();
    }

    /**
     * Maps a UUID's byte length to the record type used for service data: 4 bytes gives 14, 16
     * bytes gives 15, and any other length, e.g. 2, falls through to 6.
     */
    public static int codeForType(int uuidSize) {
        int code = 6; // Other UUID sizes
        switch (uuidSize) {
            case 4:
                // UUID-32
                code = 14;
                break;
            case 16:
                // UUID-128
                code = 15;
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * Sums the header and every record toBytes is expected to emit, using the same null and empty
     * tests. Example: one entry with a 17-character address, empty local name, no UUIDs, txPower 0
     * and empty maps gives 4 + (8+1+1+2+2) + (1+2+17) = 38 bytes.
     */
    public int computeLength()
    {
        int result = 4; // Total length and entry count
        for (BleScanData entry : entries) {
            result += 8; // Timestamp

            result += 1; // Number of packets
            result += 1; // BLE protocol type
            result += 2; // 16-bit length
            result += 2; // RSSI as 16-bit value, so abs of it
            if (entry.address != null){
                result += 1; // packet type
                result += 2; // 16-bit length
                result += entry.address.length();
            }

            if (entry.localName != null && !entry.localName.equalsIgnoreCase("")) {
                result += 1; // packet type
                result += 2; // 16-bit length
                result += entry.localName.length();
            }

            if (entry.serviceUuids != null) {
                for (ParcelUuid uuid: entry.serviceUuids) {
                    UuidHelper uuidHelper = new UuidHelper(uuid);
                    int version = uuidHelper.getByteLength();
                    // UUIDs whose byte length UuidHelper reports as zero add nothing to the total.
                    if (version > 0){
                        result += 1; // packet type
                        result += 2; // 16-bit length
                        result += version; // UUID length
                    }
                }
            }

            // A txPower of exactly 0 is treated as absent, so such an entry has no TX power
            // record.
            if (entry.txPower != 0){
                result += 1; // packet type
                result += 2; // 16-bit length
                result += 1; // TX power value
            }

            if (entry.manufacturerData != null) {
                for (int i = 0; i < entry.manufacturerData.size(); i++) {
                    // Each manufacturer record carries its 2-byte key before the data, e.g. a
                    // 5-byte payload costs 1 + 2 + 2 + 5 = 10 bytes.
                    int manuDataLength = entry.manufacturerData.valueAt(i).length;

                    result += 1; // packet type
                    result += 2; // 16-bit length
                    result += 2; // Key value
                    result += manuDataLength;
                }
            }

            if (entry.serviceData != null && entry.serviceData.keySet() != null) {
                for (ParcelUuid uuid: entry.serviceData.keySet()) {
                    UuidHelper uuidHelper = new UuidHelper(uuid);
                    int version = uuidHelper.getByteLength();
                    int serviceDataLength = entry.serviceData.get(uuid).length;

                    result += 1; // packet type
                    result += 2; // 16-bit length
                    result += version; // UUID length
                    result += serviceDataLength;
                }
            }
        }

        return result;
    }

    /**
     * latestTimestamp follows the most recently added entry, not the largest timestamp seen.
     */
    public void addEntry(BleScanData entry){
        entries.add(entry);
        packetLength++;
        latestTimestamp = entry.timestamp;
    }

    public long getLatestTimestamp() {
        return latestTimestamp;
    }

    public byte[] toBytes()
    {
        int neededLength = computeLength();
        ByteArrayOutputStream os = new ByteArrayOutputStream(neededLength);
        DataOutputStream dos = new DataOutputStream(os);
        try
        {
            // The header field is 16 bits, so a total above 65535 keeps only its low 16 bits.
            short packetSize = (short)neededLength;
            dos.writeShort(packetSize);
            dos.writeShort(this.entryCount());

            for(BleScanData entry : entries){
                dos.writeLong(entry.timestamp);

                // Counts the records that follow for this entry, starting at 1 for the RSSI
                // record, which is written for every entry as type 1, length 2 and the absolute
                // RSSI.
                int packetNumber = 1; // RSSI

                if (entry.address != null){
                    packetNumber += 1; // Address
                }
                if (entry.localName != null && !entry.localName.equalsIgnoreCase("")) {
                    packetNumber += 1; // Local name
                }
                if (entry.serviceUuids != null) {
                    packetNumber += entry.serviceUuids.size();
                }
                if (entry.txPower != 0){
                    packetNumber += 1;
                }

                if (entry.serviceData != null) {
                    packetNumber += entry.serviceData.size();
                }

                if (entry.manufacturerData != null) {
                    packetNumber += entry.manufacturerData.size();
                }

                // Writing number of packets
                dos.writeByte(packetNumber);

                // Writing BLE protocol
                dos.writeByte(1);

                // Writing length, 16-bits
                dos.writeShort(2);

                // Writing RSSI
                dos.writeShort(Math.abs(entry.rssi));

                // Address
                if (entry.address != null && !entry.address.equalsIgnoreCase("")){
                    // Address record of type 9: a 17-character address is written as 9, then
                    // 0x0011, then 17 bytes.
                    dos.writeByte(9);
                    dos.writeShort(entry.address.length());
                    dos.writeBytes(entry.address);
                }

                // Local name
                if (entry.localName != null && !entry.localName.equalsIgnoreCase("")) {
                    dos.writeByte(2);
                    dos.writeShort(entry.localName.length());
                    dos.writeBytes(entry.localName);
                }

                // Service UUID list
                for (ParcelUuid uuid: entry.serviceUuids){
                    UuidHelper uuidHelper = new UuidHelper(uuid);
                    int version = uuidHelper.getByteLength();
                    // Each service UUID gets its own record of type 3, with the UUID's byte length
                    // as the record length.
                    dos.writeByte(3);
                    dos.writeShort(version);
                    dos.write(uuidHelper.getBytes());
                }

                // TX power
                if (entry.txPower != 0){
                    dos.writeByte(4);
                    dos.writeShort(1);
                    // Narrowing to byte keeps the low 8 bits, so a power of -12 is written as the
                    // two's-complement byte 0xF4.
                    byte txPower = (byte) entry.txPower;
                    dos.writeByte(txPower);
                }

                // Manufacturer data
                for (int i = 0; i < entry.manufacturerData.size(); i++) {
                    byte[] keyBytes = ByteUtils.shortToBytes((short)entry.manufacturerData.keyAt(i));
                    byte[] manuDataBytes = entry.manufacturerData.valueAt(i);

                    // Byte swapping for key value
                    ByteUtils.reverseBytes(keyBytes);

                    // The record length counts the 2 key bytes plus the data bytes.
                    int packetLength = manuDataBytes.length + keyBytes.length;

                    dos.writeByte(5);
                    dos.writeShort(packetLength);

                    // Key value
                    dos.write(keyBytes);
                    // Include the data.
                    dos.write(manuDataBytes);
                }

                if (entry.serviceData != null && entry.serviceData.keySet() != null) {
                    for (ParcelUuid uuid : entry.serviceData.keySet()) {
                        UuidHelper uuidHelper = new UuidHelper(uuid);
                        int version = uuidHelper.getByteLength();

                        byte[] serviceDataBytes = entry.serviceData.get(uuid);

                        int packetLength = version + serviceDataBytes.length;

                        // Service data records take their type from the UUID size, and their
                        // length covers the UUID plus the data, e.g. a 2-byte UUID with 3 data
                        // bytes gives type 6 and length 5.
                        dos.writeByte(codeForType(version));
                        dos.writeShort(packetLength);

                        dos.write(uuidHelper.getBytes());
                        dos.write(entry.serviceData.get(uuid));
                    }
                }
            }

            // Only a log: on a mismatch the bytes are still returned, with a header that disagrees
            // with the actual size.
            if ( dos.size() != neededLength ) {
                Log.alwaysWarn(getClass().getName()," We only send "+dos.size()+"/"+neededLength+" bytes, something's wrong!");
            }
            
            dos.flush();
            dos.close();
        }
        catch (IOException e)
        {
            // Any write failure yields null rather than a partial packet.
            return null;
        }

        packetLength = neededLength;

        return os.toByteArray();
    }


    public int entryCount() {
        return (entries == null) ? 0 : entries.size();
    }
}
