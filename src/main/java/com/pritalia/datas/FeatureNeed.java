/*
 * Describes one device capability a feature needs: Bluetooth, location or notifications. Each one
 * bundles an illustration drawable, a title, an explanatory text and whether the capability is
 * already allowed. Instances come only from the static Builder methods, which pick the type and
 * image and look up localized strings through the given Context. After construction the object has
 * no setters, and it is Serializable.
 */
package com.pritalia.datas;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.pritalia.R;

import java.io.Serializable;

public class FeatureNeed implements Serializable {

	public enum FeatureNeedType {
		BLUETOOTH, LOCATION, NOTIFICATION
	}

	public static class Builder {
		/**
		 * Shared by the map and park variants. The title is the literal "Bluetooth" rather than a
		 * string resource, and the context parameter is not read here.
		 */
		private static FeatureNeed bluetooth(Context context, String content, boolean allowed) {
			return new FeatureNeed(FeatureNeedType.BLUETOOTH, R.drawable.illustration_bluetooth, "Bluetooth", content, allowed);
		}
		public static FeatureNeed bluetoothMap(Context context, boolean allowed) {
			return bluetooth(context, context.getString(R.string.tutorial_permission_bluetooth_smartmap_message), allowed);
		}
		public static FeatureNeed bluetoothPark(Context context, boolean allowed) {
			return bluetooth(context, context.getString(R.string.tutorial_permission_bluetooth_smartpark_message), allowed);
		}

		/**
		 * Unlike bluetooth, this takes its title from a string resource, so the title follows the
		 * app's resources.
		 */
		private static FeatureNeed location(Context context, String content, boolean allowed) {
			return new FeatureNeed(FeatureNeedType.LOCATION, R.drawable.illustration_location, context.getString(R.string.tutorial_permission_location), content, allowed);
		}
		public static FeatureNeed locationMap(Context context, boolean allowed) {
			return location(context, context.getString(R.string.tutorial_permission_geolocation_smartmap_message), allowed);
		}
		public static FeatureNeed locationPark(Context context, boolean allowed) {
			return location(context, context.getString(R.string.tutorial_permission_geolocation_smartpark_message), allowed);
		}

		/**
		 * Only a park-specific notification variant exists, and both its title and its message
		 * come from string resources.
		 */
		public static FeatureNeed notification(Context context, boolean allowed) {
			return new FeatureNeed(FeatureNeedType.NOTIFICATION, R.drawable.notif_big, context.getString(R.string.tutorial_permission_notification_smartpark_title),
					context.getString(R.string.tutorial_permission_notification_smartpark_message), allowed);
		}
	}

	private FeatureNeedType mType;
	private int mImage;
	private String mTitle;
	private String mContent;
	private boolean mAllowed;

	/**
	 * Private, so every instance is created through Builder. The image must be a drawable resource
	 * id.
	 */
	private FeatureNeed(FeatureNeedType type, @DrawableRes int image, String title, String content, boolean allowed) {
		mType = type;
		mImage = image;
		mTitle = title;
		mContent = content;
		mAllowed = allowed;
	}

	public FeatureNeedType getType() {
		return mType;
	}

	public int getImage() {
		return mImage;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public boolean isAllowed() {
		return mAllowed;
	}
}
