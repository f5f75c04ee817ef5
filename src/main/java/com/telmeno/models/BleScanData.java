/*
 * Holds one BLE scan result: address, RSSI, timestamp and the fields decoded from its raw
 * advertising bytes. The four-argument constructor stores the raw data and parses it at once,
 * filling localName, txPower, manufacturerData, serviceUuids and serviceData from typed
 * advertisement records found by AdvertisementUtils. An exception during parsing is logged and
 * stops it, leaving whatever was filled before the failure. BlePacketBuilder reads these public
 * fields directly when serializing.
 */
package com.telmeno.models;

import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.telmeno.advertisement.AdvertisementData;
import com.telmeno.advertisement.AdvertisementList;
import com.telmeno.advertisement.AdvertisementUtils;
import com.telmeno.advertisement.ByteUtils;
import com.telmeno.helpers.UuidHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanData {
    public double distance = 0;
    public long timestamp = 0;

    public String address = "";
    public byte[] rawData = null;
    public int rssi = 0;
    public String localName;
    public SparseArray<byte[]> manufacturerData = new SparseArray<byte[]>();
    public Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
    public List<ParcelUuid> serviceUuids = new ArrayList<>();

    public int txPower = 0;

    public boolean connectable = false;
    public int flags = 0;
    public int advertisingType = 0;

    public BleScanData()
    {
        // Only this constructor sets localName to empty; the parsing constructor leaves it null
        // unless a name record is found.
        localName = "";
    }

    public BleScanData(long timestamp, String address, byte[] rawData, int rssi)
    {
        super();
        this.timestamp = timestamp;
        this.address = address;
        this.rawData = rawData;
        this.rssi = rssi;

        manufacturerData = new SparseArray<>();
        serviceData = new HashMap<>();
        serviceUuids = new ArrayList<>();

        // Parsing runs last, after every field it fills has been set up.
        parseRawData(this.rawData);
    }

    private void parseRawData(byte[] advertisingData) {
        try {
            AdvertisementList fields = AdvertisementUtils.parseAdvertisements(advertisingData);

            // Get the local name
            AdvertisementData ad = AdvertisementUtils.findByType(fields, 9);
            if (null != ad)
                localName = new String(ad.getData());
            // Get the TX power level
            ad = AdvertisementUtils.findByType(fields, 10);
            // The first data byte is read as a signed byte, e.g. 0xF4 becomes -12.
            if (null != ad)
                txPower = ad.getData()[0];

            // Get the manufacturer data
            AdvertisementList manufacturerFields = new AdvertisementList();
            manufacturerFields.addAll(AdvertisementUtils.filterByType(fields, 255));
            // Parse all of the manufacturer data elements.
            for (AdvertisementData manData : manufacturerFields) {
                byte[] rawManData = manData.getData().clone();
                // Records shorter than two bytes have no room for a key and are skipped.
                if (rawManData.length > 1) {
                    // The first two bytes should be read as a short, byte swapped.
                    int keyValue = ((rawManData[0] & 0xFF) + ((rawManData[1] & 0xFF) << 8));
                    this.manufacturerData.append(keyValue, Arrays.copyOfRange(rawManData, 2, rawManData.length));
                }
            }

            // Get the services
            AdvertisementList serviceUuids = new AdvertisementList();
            // The order of these calls sets the order of the serviceUuids list, and only the first
            // lengthForType bytes of each record are turned into a UUID.
            serviceUuids.addAll(AdvertisementUtils.filterByType(fields, 3));
            serviceUuids.addAll(AdvertisementUtils.filterByType(fields, 2));
            serviceUuids.addAll(AdvertisementUtils.filterByType(fields, 5));
            serviceUuids.addAll(AdvertisementUtils.filterByType(fields, 4));
            serviceUuids.addAll(AdvertisementUtils.filterByType(fields, 7));
            serviceUuids.addAll(AdvertisementUtils.filterByType(fields, 6));
            for (AdvertisementData uuid : serviceUuids) {
                // Reverse the byte order of the UUID
                byte[] rawUuid = Arrays.copyOfRange(uuid.getData(), 0, AdvertisementData.lengthForType(uuid.getType()));
                ByteUtils.reverseBytes(rawUuid);
                this.serviceUuids.add(UuidHelper.fromBytes(rawUuid));
            }

            // Get the service data
            AdvertisementList serviceData = new AdvertisementList();
            serviceData.addAll(AdvertisementUtils.filterByType(fields, 22));
            serviceData.addAll(AdvertisementUtils.filterByType(fields, 32));
            serviceData.addAll(AdvertisementUtils.filterByType(fields, 33));
            // A record holding no more than its UUID is skipped; otherwise the bytes after the
            // UUID become the value, and a repeated UUID overwrites the earlier map entry.
            for (AdvertisementData data : serviceData) {
                // If this is something besides just a uuid, let's include that data too.
                if (data.getLength() > AdvertisementData.lengthForType(data.getType())) {
                    // Reverse the byte order of the UUID
                    byte[] rawUuid = Arrays.copyOfRange(data.getData(), 0, AdvertisementData.lengthForType(data.getType()));
                    ByteUtils.reverseBytes(rawUuid);
                    ParcelUuid uuid = UuidHelper.fromBytes(rawUuid);
                    this.serviceData.put(uuid,
                            Arrays.copyOfRange(data.getData(), AdvertisementData.lengthForType(data.getType()), data.getData().length));
                }
            }

        } catch (Exception e) {
            // Fields parsed before the exception keep their values; the rest stay at their
            // defaults.
            Log.w("parseBleDataFromArray:", e.toString());
        }
    }
}
