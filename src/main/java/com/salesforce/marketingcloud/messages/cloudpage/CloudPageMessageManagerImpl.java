/*
 * Keeps a local store of cloud page messages in step with the server and gives callers read, count
 * and flag access to it. After initialization it listens for the app being foregrounded, which
 * schedules the fetch alarm. When the alarm fires, handleOperation starts a CloudPageRequest whose
 * callback either records a failure (onError) or, in onMessagesLoaded, records success, marks
 * local messages the server no longer returns as deleted, saves the server messages with their
 * local read and deleted flags carried over, and notifies registered listeners. Every storage read
 * and write passes the Crypto taken from Storage in the constructor.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.ArraySet;

import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.alarms.AlarmScheduler;
import com.salesforce.marketingcloud.alarms.Alarms.Operation;
import com.salesforce.marketingcloud.behaviors.Behavior;
import com.salesforce.marketingcloud.behaviors.BehaviorListener;
import com.salesforce.marketingcloud.behaviors.BehaviorManager;
import com.salesforce.marketingcloud.network.HttpClient;
import com.salesforce.marketingcloud.storage.CloudPageMessageStorage;
import com.salesforce.marketingcloud.storage.Storage;
import com.salesforce.marketingcloud.util.Crypto;
import com.salesforce.marketingcloud.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.support.annotation.RestrictTo.Scope.LIBRARY;
import static com.salesforce.marketingcloud.alarms.Alarms.Operation.FETCH_CLOUDPAGE_MESSAGES;
import static com.salesforce.marketingcloud.behaviors.Behavior.BEHAVIOR_APP_FOREGROUNDED;

/**
 * One instance serves as alarm listener, behavior listener and request callback, so the same
 * object is handed to the scheduler, the behavior manager and each CloudPageRequest.
 */
class CloudPageMessageManagerImpl extends CloudPageMessageManager
		implements AlarmScheduler.AlarmListener, BehaviorListener, CloudPageRequest.Callback {
	private static final String logTag = Logger.makeLogTag(CloudPageMessageManagerImpl.class);

	/**
	 * Listeners told after each successful fetch; add, remove and notify all lock on this set, and
	 * being a set it holds a listener once even if registered twice.
	 */
	@VisibleForTesting
	final Set<CloudPageResponseListener> cloudPageResponseListeners = new ArraySet<>();
	private final AlarmScheduler alarmScheduler;
	private final BehaviorManager behaviorManager;
	private final Context context;
	private final MarketingCloudConfig config;
	private final String deviceId;
	private final Storage storage;
	/**
	 * Crypto obtained from the Storage, passed to every message-storage call in this class.
	 */
	private final Crypto deviceInfo;
	private final HttpClient requestManager;

	CloudPageMessageManagerImpl(@NonNull Context context, @NonNull MarketingCloudConfig config, @NonNull Storage storage,
								@NonNull String deviceId, @NonNull BehaviorManager behaviorManager,
								@NonNull AlarmScheduler alarmScheduler, @NonNull HttpClient requestManager) {

		this.context = Preconditions.checkNotNull(context, "Context may not be null.");
		this.config = Preconditions.checkNotNull(config, "MarketingCloudConfig may not be null.");
		this.storage = Preconditions.checkNotNull(storage, "Storage may not be null.");
		// Storage is checked before getCrypto() is called on it, so a null storage is caught by
		// its own check.
		this.deviceInfo = storage.getCrypto();
		this.deviceId = Preconditions.checkNotNull(deviceId, "You must provide the Device ID.");
		this.behaviorManager = Preconditions.checkNotNull(behaviorManager, "BehaviorManager may not be null.");
		this.alarmScheduler = Preconditions.checkNotNull(alarmScheduler, "AlarmScheduler may not be null.");
		this.requestManager = Preconditions.checkNotNull(requestManager, "RequestManager may not be null.");
	}

	/**
	 * Builds a JSON snapshot of the stored cloud pages and the registered listeners.
	 *
	 * @return the state, or null if it could not be built
	 */
	@Nullable
	@Override
	protected JSONObject toJson() {
		// Read fresh from storage on each call, so the snapshot reflects whatever was last saved.
		final List<CloudPageMessage> serverMessageList = storage.getCloudPageMessageStorage().getMessages(deviceInfo);

		JSONObject json = new JSONObject();

		JSONArray messages = new JSONArray();

		try {

			// The check only skips the loop; an empty store still yields an empty "cloud_pages"
			// array.
			if (!serverMessageList.isEmpty()) {
				for (CloudPageMessage spl : serverMessageList) {
					JSONObject message = new JSONObject();
					message.put("subject", spl.subject());
					message.put("start_date", spl.startDateUtc());
					message.put("end_date", spl.endDateUtc());
					message.put("url", spl.url());
					messages.put(message);
				}
			}

			json.put("cloud_pages", messages);

			JSONArray listeners = new JSONArray();

			if (!cloudPageResponseListeners.isEmpty()) {
				for (CloudPageResponseListener listener : cloudPageResponseListeners) {
					// Listeners are recorded by their toString() text only.
					listeners.put(listener.toString());
				}
			}

			json.put("cloud_page_event_listeners", listeners);

		} catch (JSONException jsone) {
			// A JSONException drops the partly built object, so the caller gets null as
			// documented.
			Logger.e(logTag, jsone, "Failed to create our component state JSONObject.");
			json = null;
		}

		return json;
	}

	@Override protected void onInitialized(InitializationStatus.Builder status) {

		// Both registrations happen here rather than in the constructor, so foreground events and
		// fetch alarms reach this instance only once onInitialized has run.
		behaviorManager.registerForBehaviors(this, EnumSet.of(BEHAVIOR_APP_FOREGROUNDED));
		alarmScheduler.registerListener(this, FETCH_CLOUDPAGE_MESSAGES);
	}

	@RestrictTo(LIBRARY)
	@Override public void handleOperation(@NonNull Operation operation) {

		// Only FETCH_CLOUDPAGE_MESSAGES is handled; other operations are ignored. The request gets
		// this instance as its callback, so its outcome comes back through onMessagesLoaded or
		// onError.
		switch (operation) {
			case FETCH_CLOUDPAGE_MESSAGES:
				new CloudPageRequest(storage, this, config, deviceId).execute(context, requestManager, config);
				break;
		}
	}

	@RestrictTo(LIBRARY)
	@Override public void onBehavior(@NonNull Behavior behavior, @Nullable Bundle extras) {
		switch (behavior) {
			case BEHAVIOR_APP_FOREGROUNDED:
				// Each foregrounding asks for a fetch; when it runs is up to the scheduler, which
				// learns the outcome through recordSuccess and recordFailure.
				alarmScheduler.schedule(FETCH_CLOUDPAGE_MESSAGES);
				break;
		}
	}

	@RestrictTo(LIBRARY)
	@Override public void onMessagesLoaded(@NonNull List<CloudPageMessage> messages) {
		// Success is recorded before any storage work, so a later failure in the try block is only
		// logged, not reported to the scheduler as a failed fetch.
		alarmScheduler.recordSuccess(FETCH_CLOUDPAGE_MESSAGES);

		CloudPageMessageStorage messageStorage = storage.getCloudPageMessageStorage();
		// Local snapshot taken before any server data is saved, used for the deletion pass below.
		List<CloudPageMessage> serverMessages = messageStorage.getMessages(deviceInfo);

		try {
			// first we go after the message in our local store and compare to make sure it still exists remotely, if not we should mark it deleted locally

			for (CloudPageMessage message : serverMessages) {

				// Ids compare ignoring case. Example: local {A, B}, server {B, C}: A is marked
				// deleted and saved; then B is saved keeping its local read and deleted flags, and
				// C is saved as received.
				boolean existsRemotely = false;

				for (CloudPageMessage m : messages) {
					if (message.id().equalsIgnoreCase(m.id())) {
						existsRemotely = true;
						break;
					}
				}

				if (!existsRemotely) {
					message.setDeleted(true);
					messageStorage.saveMessage(message, deviceInfo);
				}
			}

			// now we loop through the messages from the server and add or update our local data.

			if (!messages.isEmpty()) {
				for (CloudPageMessage message : messages) {
					// Copying flags from the stored copy keeps a refresh from resetting the user's
					// state; a message the user deleted stays deleted even though the server still
					// sends it.
					CloudPageMessage cpm = messageStorage.getMessage(message.id(), deviceInfo);
					if (cpm != null) {
						message.setRead(cpm.read());
						message.setDeleted(cpm.deleted());
					}

					messageStorage.saveMessage(message, deviceInfo);
				}
			}

			// Listeners get the server list with local flags copied in; messages the server
			// dropped are not included.
			synchronized (cloudPageResponseListeners) {
				// and once that task is done we loop through our listeners and send them the messages from the server.

				if (!cloudPageResponseListeners.isEmpty()) {
					for (CloudPageResponseListener listener : cloudPageResponseListeners) {
						if (listener != null) {
							listener.onCloudPagesChanged(messages);
						}
					}
				}
			}

		} catch (Exception ex) {
			// Any exception, including crypto errors from storage, skips the remaining steps, so
			// listeners are then not notified.
			Logger.e(logTag, ex, "Failed to add or update CloudPageMessage local storage.");
		}
	}

	@Override protected void onEnabledChanged(boolean enabled) {
		// Runs for either state: cancel the fetch alarm and stop listening for behaviors.
		if (alarmScheduler != null) {
			alarmScheduler.cancel(FETCH_CLOUDPAGE_MESSAGES);
		}
		if (behaviorManager != null) {
			// After this, foregrounding no longer schedules fetches; the alarm listener registered
			// in onInitialized is left in place.
			behaviorManager.unregisterForBehaviors(this);
		}
	}

	@RestrictTo(LIBRARY)
	@Override public void onError() {
		// Only the scheduler is told; stored messages are untouched.
		alarmScheduler.recordFailure(FETCH_CLOUDPAGE_MESSAGES);
	}

	@Override public void deleteMessage(@Nullable CloudPageMessage message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Deletion is a flag: the message stays in storage with deleted set, just like messages
		// the server stopped returning.
		message.setDeleted(true);
		storage.getCloudPageMessageStorage().saveMessage(message, deviceInfo);
	}

	@NonNull @Override public List<CloudPageMessage> getCloudPageMessages() {
		// Reads local storage only; no network request is made.
		return storage.getCloudPageMessageStorage().getMessages(deviceInfo);
	}

	@Override public int getMessageCount() {
		// Counts come from storage's own count by type, not from the list returned by
		// getCloudPageMessages().
		return storage.getCloudPageMessageStorage().getMessageCount(CloudPageMessageStorage.CountType.ALL);
	}

	@Override public int getReadMessageCount() {
		return storage.getCloudPageMessageStorage().getMessageCount(CloudPageMessageStorage.CountType.READ);
	}

	@Override public int getUnreadMessageCount() {
		return storage.getCloudPageMessageStorage().getMessageCount(CloudPageMessageStorage.CountType.UNREAD);
	}

	@Override public void registerCloudPageResponseListener(CloudPageResponseListener listener) {
		// A null listener is ignored without error.
		if (listener != null) {
			synchronized (cloudPageResponseListeners) {
				cloudPageResponseListeners.add(listener);
			}
		}
	}

	@Override public void setMessageRead(@Nullable CloudPageMessage message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The change is saved at once and survives later fetches because onMessagesLoaded copies
		// read flags from the stored copy.
		message.setRead(true);
		storage.getCloudPageMessageStorage().saveMessage(message, deviceInfo);
	}

	@Override public void setMessageUnread(@Nullable CloudPageMessage message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		message.setRead(false);
		storage.getCloudPageMessageStorage().saveMessage(message, deviceInfo);
	}

	@Override public void unregisterCloudPageResponseListener(CloudPageResponseListener listener) {
		synchronized (cloudPageResponseListeners) {
			// Removing a listener that was never registered leaves the set unchanged.
			cloudPageResponseListeners.remove(listener);
		}
	}
}
