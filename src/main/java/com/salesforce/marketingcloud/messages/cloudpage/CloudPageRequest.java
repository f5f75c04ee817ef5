package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.network.HttpRequestTask;
import com.salesforce.marketingcloud.network.Response;
import com.salesforce.marketingcloud.storage.Storage;
import com.salesforce.marketingcloud.util.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the device's CloudPage messages with a GET request and turns the JSON reply into
 * CloudPageMessage objects. The path is filled from the config's application id, the device id and
 * the fixed basic message and page-only content types. The reply is handled in handleRetryAfter
 * after the superclass's own handling. Each path ends in one callback: onMessagesLoaded with the
 * parsed list, or onError through handleError.
 */
class CloudPageRequest extends HttpRequestTask {

	private static final String TAG = Logger.makeLogTag(CloudPageRequest.class);

	private final Callback listener;
	private final MarketingCloudConfig config;
	private final String deviceId;

	CloudPageRequest(@NonNull Storage storage, Callback listener, MarketingCloudConfig config, String deviceId) {
		super(storage);
		this.listener = Preconditions.checkNotNull(listener, "You must provide a callback listener.");
		this.config = Preconditions.checkNotNull(config, "MarketingCloudConfig may not be null.");
		this.deviceId = Preconditions.checkNotNull(deviceId, "You must provide the Device ID.");
	}

	@NonNull @Override protected String getMethod() {
		return "GET";
	}

	@Override protected void handleError(int statusCode, String statusMessage) {
		Logger.i(TAG, "Failed to fetch CloudPageMessages with code: %s, reason: %s", statusCode, statusMessage);
		if (listener != null) {
			listener.onError();
		}
	}

	@Override protected void handleRetryAfter(@NonNull Response response) {
		super.handleRetryAfter(response);
		// Only a successful response with a non-empty body is parsed; anything else goes straight
		// to handleError with status -1.
		if (response.isSuccessful() && !TextUtils.isEmpty(response.body())) {
			// A missing "messages" key or an empty array leaves this empty list, which is still
			// delivered as a successful load.
			List<CloudPageMessage> messages = Collections.emptyList();
			try {
				JSONArray messagesJson = new JSONObject(response.body()).optJSONArray("messages");

				if (messagesJson != null && messagesJson.length() > 0) {
					messages = new ArrayList<>();
					JSONObject currentJson;
					for (int i = 0; i < messagesJson.length(); i++) {
						currentJson = messagesJson.optJSONObject(i);
						// A non-object array element comes back as null and fails inside fromJson
						// with a NullPointerException. A message without id, start date or url
						// also throws from its constructor. Either case drops the whole batch, not
						// just that entry.
						final CloudPageMessage message = CloudPageMessage.create(currentJson);
						messages.add(message);
					}
				}
			} catch (JSONException | NullPointerException e) {
				Logger.e(TAG, e, "Failed to parse response body.");
				handleError(-1, "Failed to parse response body.");
				// Returning here stops onMessagesLoaded from firing after the error has been
				// reported.
				return;
			}
			if (listener != null) {
				listener.onMessagesLoaded(messages);
			}
		} else {
			handleError(-1, "Request completed with exception(s) or the response body was empty/null.");
		}
	}

	@NonNull @Override protected String getBaseUrl() {
		return "https://consumer.exacttargetapis.com";
	}

	@NonNull @Override protected String getPath() {
		// Each placeholder is replaced as a regex, so its braces are escaped. The message type
		// becomes 1 and the content type 2, so the query ends in "&messagetype=1&contenttype=2".
		return "/device/v1/{appid}/message/?deviceid={device_id}&messagetype={messagetype}&contenttype={contenttype}"
			.replaceAll("\\{appid\\}", config.applicationId())
			.replaceAll("\\{device_id\\}", deviceId)
			.replaceAll("\\{messagetype\\}", String.valueOf(CloudPageMessage.MESSAGE_TYPE_BASIC))
			.replaceAll("\\{contenttype\\}", String.valueOf(CloudPageMessage.CONTENT_TYPE_CLOUD_PAGE_ONLY));
	}

	@NonNull @Override protected String getRetryAfterKey() {
		return "et_cp_route_retry_after_time_in_millis";
	}

	interface Callback {
		void onMessagesLoaded(@NonNull List<CloudPageMessage> messages);

		void onError();
	}
}
