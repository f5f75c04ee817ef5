/*
 * Stores one WiFi scan: a set of access points plus a wall-clock timestamp and an elapsed-realtime
 * value. addScanResults turns each ScanResult into an AccessPoint kept in a TreeSet ordered by
 * BSSID, so entries with the same BSSID collapse into one. toBytes writes a compact big-endian
 * record, while writeToParcel and readFromParcel carry the measurement through a Parcel; the two
 * formats differ in which time value and fields they include.
 */
package com.telmeno.models;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class WifiMeasurement extends BaseMeasurement implements Parcelable 
{
	/**
	 * Comparison, equality and hash all use only bssid, so the TreeSet keeps one access point per
	 * BSSID, sorted by it.
	 */
	public class AccessPoint implements Comparable
	{
		public String bssid;
		public int channel;
		public int frequency;
		public String ssid;
		public int rssi;
		// 0 open, 1 encryted, 2 unknown
		public int security;

		public AccessPoint()
		{
			resetFields();
		}

		public AccessPoint(ScanResult sr)
		{
			resetFields();
			readScanResult(sr);
		}

		private void resetFields()
		{
			channel = 0;
			frequency = 0;
			ssid = "";
			bssid = "";
			rssi = 0;
			security = 2;
		}

		public int compareBssid(AccessPoint otherObj)
		{
			return this.bssid.compareTo(otherObj.bssid);
		}

		public void readScanResult(android.net.wifi.ScanResult sr)
		{
			if (null == sr) return;

			frequency = sr.frequency;
			channel = channelForFrequency(sr.frequency);
			ssid = sr.SSID;
			// Strips colons and keeps 12 characters, e.g. "aa:bb:cc:dd:ee:ff" becomes
			// "aabbccddeeff".
			bssid = sr.BSSID.replaceAll(":", "").substring(0, 12);
			rssi = sr.level;
			// No capabilities string gives 2, "Open" gives 0, and any WEP or WPA mode gives 1.
			if (null == securityOf(sr)) security = 2;
			else security = securityOf(sr).contains("Open")?0:1;
		}

		// For binary tree
		@Override
		public int compareTo(Object other)
		{
			return compareBssid((AccessPoint)other);
		}

		@Override
		public boolean equals(Object other)
		{
			// Access points are equal when their BSSIDs match
			return other instanceof AccessPoint && this.bssid.equals(((AccessPoint) other).bssid);
		}

		@Override
		public int hashCode()
		{
			// Based on the BSSID, like equals
			return bssid.hashCode();
		}

	}

	private long timestamp;
	private long elapsedRealtime;
	private String name;

	private TreeSet<AccessPoint> accessPoints = new TreeSet<AccessPoint>();

	public static final Parcelable.Creator<WifiMeasurement> CREATOR = new Parcelable.Creator<WifiMeasurement>() {
		@Override
		public WifiMeasurement createFromParcel(final Parcel in)
		{
			return new WifiMeasurement(in);
		}

		@Override
		public WifiMeasurement[] newArray(final int size)
		{
			return new WifiMeasurement[size];
		}
	};

	public WifiMeasurement()
	{
		reset();
	}

	public WifiMeasurement(final Parcel in)
	{
		this();
		readFromParcel(in);
	}

	/**
	 * Maps a frequency in MHz to a channel number: 2437 gives round(30 × 0.2) = 6; 5200 gives (20
	 * / 20 × 4) + 36 = 40 with integer division; anything at or below 2412 gives 1, and anything
	 * above 5805 gives 0.
	 */
	public static int channelForFrequency(final int freq)
	{
		if (freq <= 2412)
		{
			return 1;
		}
		else if (freq <= 2474)
		{
			return Math.round((freq - 2407) * (float) 0.2);
		}
		else if (freq <= 2484)
		{
			return 14;
		}
		else if (freq <= 5180)
		{
			return 36;
		}
		else if (freq <= 5320)
		{
			return ((freq - 5180) / 20 * 4) + 0x24;
		}
		else if (freq <= 5500)
		{
			return 100;
		}
		else if (freq <= 5805)
		{
			return ((freq - 5500) / 20 * 4) + 100;
		}
		return 0;
	}

	/**
	 * Returns the first mode found when the array is scanned from its end, so WPA2 is tested
	 * before WPA and WEP, e.g. "[WPA-PSK][WPA2-PSK]" gives "WPA2". No match gives "Open"; null
	 * capabilities give null.
	 */
	public static String securityOf(ScanResult scanResult)
	{
		String result = null;
		if (scanResult.capabilities != null)
		{
			String capabilities = scanResult.capabilities;
			String[] securityModes = {"WEP", "WPA", "WPA2"};
			for (int i = securityModes.length - 1; i >= 0; i--)
			{
				if (capabilities.contains(securityModes[i]))
				{
					result = securityModes[i];
					break;
				}
			}
			if (null == result)
			{
				result = "Open";
			}
		}
		return result;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. Frequency, elapsedRealtime
	 * and name are not in the parcel, so they stay at their reset values.
	 */
	private void readFromParcel(final Parcel in)
	{
		accessPoints.clear();
		timestamp = in.readLong();
		final int accessPointCount = in.readInt();
		for (int apCount = 0; apCount < accessPointCount; apCount++)
		{
			AccessPoint ap = new AccessPoint();
			ap.ssid = in.readString();
			ap.bssid = in.readString();
			ap.rssi = in.readInt();
			ap.channel = in.readInt();
			ap.security = in.readInt();

			accessPoints.add(ap);
		}
	}

	private void reset()
	{
		timestamp = 0;
		elapsedRealtime = 0;
		accessPoints.clear();
		name = "";
	}

	public int accessPointCount()
	{
		return accessPoints.size();
	}

	public Iterator<AccessPoint> accessPointIterator()
	{
		return accessPoints.iterator();
	}

	public void clear()
	{
		name = "";
		timestamp = 0;
		elapsedRealtime = 0;
		accessPoints.clear();
	}

	/**
	 * Adds to any access points already held without clearing them; a BSSID already present keeps
	 * its earlier entry. Null results change nothing, timestamps included.
	 */
	public void addScanResults(List<ScanResult> results, long timestamp, long elapsedRealtime)
	{
		if (null != results)
		{
			for (int i = 0; i < results.size(); i++)
			{
				accessPoints.add(new AccessPoint(results.get(i)));
			}

			this.timestamp = timestamp;
			this.elapsedRealtime = elapsedRealtime;
		}
	}

	public byte[] toBytes()
	{
		// The 12 bytes cover the 8-byte elapsedRealtime and the 4-byte count; the per-access-point
		// estimate only sizes the initial buffer, which grows if needed.
		int neededLength = 12;
		if (null != accessPoints)
		{
			neededLength += 51 * accessPoints.size();
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(neededLength);
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			// The binary form carries elapsedRealtime, not timestamp.
			dos.writeLong(elapsedRealtime);

			if (null != accessPoints)
			{
				dos.writeInt(accessPoints.size());

				Iterator<AccessPoint> iter = accessPointIterator();
				while (iter.hasNext())
				{
					Object item = iter.next();
					if (item instanceof AccessPoint)
					{
						AccessPoint ap = (AccessPoint)item;

						// Written with no length prefix, so the format relies on the 12-character
						// form readScanResult produces.
						dos.writeBytes(ap.bssid);						

						// SSIDs over 32 characters are cut to 32, and the shortened value is
						// stored back into the access point itself.
						if (ap.ssid.length() > 32)
						{
							ap.ssid = ap.ssid.substring(0, 32);
						}
						dos.writeShort((short)ap.ssid.length());
						dos.writeBytes(ap.ssid);

						// Channel goes out as one byte and RSSI as its absolute value, e.g. -67
						// dBm is written as 67.
						dos.writeByte(ap.channel);
						dos.writeShort((short)(Math.abs(ap.rssi)));						

						dos.writeByte(ap.security);
					}
				}
			}
			else
			{
				// 0 Access Points
				dos.writeInt(0);
			}

			dos.flush();
			dos.close();
		}
		catch (IOException e)
		{
			return null;
		}
		return os.toByteArray();
	}

	@Override
	public int describeContents()
	{
		// This returns 0, as the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Parcel layout: timestamp, count, then for each access point its ssid, bssid, rssi, channel
	 * and security.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeLong(timestamp);
		dest.writeInt(this.accessPointCount());
		for (final Object apObj : accessPoints)
		{
			AccessPoint ap = (AccessPoint)apObj;
			dest.writeString(ap.ssid);
			dest.writeString(ap.bssid);
			dest.writeInt(ap.rssi);
			dest.writeInt(ap.channel);
			dest.writeInt(ap.security);
		}	
	}

}
