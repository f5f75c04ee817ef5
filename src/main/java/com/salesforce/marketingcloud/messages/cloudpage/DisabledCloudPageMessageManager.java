package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Answers every CloudPage call with nothing. The read methods log a warning and return an empty
 * list or zero. The read, unread and delete setters do nothing and declare none of the checked
 * exceptions the abstract methods allow. It holds only the config, which it uses to report its
 * state.
 */
class DisabledCloudPageMessageManager extends CloudPageMessageManager {
	private static final String TAG = Logger.makeLogTag(DisabledCloudPageMessageManager.class);

	private final MarketingCloudConfig config;

	/* package */ DisabledCloudPageMessageManager(MarketingCloudConfig config) {
		this.config = config;
	}

	/**
	 * Always reports the config's cloud_pages_enabled flag. If the config says CloudPages are
	 * enabled while this manager is answering, an error entry is added as well. A failure while
	 * building the JSON is logged, and the partly filled object is still returned.
	 */
	@Nullable @Override protected JSONObject componentState() {
		JSONObject json = new JSONObject();
		try {
			json.put("cloud_pages_enabled", config.cloudPagesEnabled());

			if (config.cloudPagesEnabled()) {
				json.put("error", "An error occurred trying to initialize the CloudPageManager Component.");
			}
		} catch (Exception e) {
			Logger.e(TAG, e, "Failed to create our component state JSONObject.");
		}
		return json;
	}

	@Override public void registerCloudPageResponseListener(CloudPageResponseListener listener) {
		Logger.w(TAG, "CloudPages are disabled and/or not working properly.  Call to registerForCloudPageUpdates() was ignored.");
	}

	@Override public void unregisterCloudPageResponseListener(CloudPageResponseListener listener) {
		Logger.w(TAG, "CloudPages are disabled and/or not working properly.  Call to unregisterForCloudPageUpdates() was ignored.");
	}

	@Override public List<CloudPageMessage> getCloudPageMessages() {
		Logger.w(TAG, "CloudPages are disabled and/or not working properly.  Call to getCloudPageMessages() was ignored.");
		// Callers get an empty list, never null, so they can iterate over the result directly.
		return Collections.emptyList();
	}

	@Override public int getMessageCount() {
		Logger.w(TAG, "CloudPages are disabled and/or not working properly.  Call to getMessageCount() was ignored.");
		return 0;
	}

	@Override public int getUnreadMessageCount() {
		Logger.w(TAG, "CloudPages are disabled and/or not working properly.  Call to getUnreadMessageCount() was ignored.");
		return 0;
	}

	@Override public int getReadMessageCount() {
		Logger.w(TAG, "CloudPages are disabled and/or not working properly.  Call to getReadMessageCount() was ignored.");
		return 0;
	}

	@Override public void setMessageRead(@Nullable CloudPageMessage message) {
		//no-op
	}

	@Override public void setMessageUnread(@Nullable CloudPageMessage message) {
		//no-op
	}

	@Override public void deleteMessage(@Nullable CloudPageMessage message) {
		//no-op
	}
}
