/*
 * Stand-in for the Marketing Cloud core's cloud-page message store (the core is not served by a registry): the
 * messages, with their read and deleted flags, kept as a JSON array in the storage preferences, in the order they
 * were first saved. A deleted message stays stored (so the flag survives the next fetch) but is left out of the
 * list and the counts. Ids match without case, as CloudPageMessageManagerImpl compares them.
 */
package com.salesforce.marketingcloud.storage;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessage;
import com.salesforce.marketingcloud.util.Crypto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPageMessageStorage {

    private static final String TAG = Logger.makeLogTag(CloudPageMessageStorage.class);
    private static final String KEY_MESSAGES = "cloud_page_messages";
    private static final String KEY_READ = "read";
    private static final String KEY_DELETED = "deleted";

    public enum CountType {
        ALL,
        READ,
        UNREAD
    }

    private final SharedPreferences mPreferences;

    CloudPageMessageStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /** The messages not deleted; each call gives new copies, so changing one changes nothing stored. */
    @NonNull
    public synchronized List<CloudPageMessage> getMessages(Crypto crypto) {
        List<CloudPageMessage> messages = new ArrayList<>();
        for (CloudPageMessage message : load()) {
            if (!message.deleted()) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** The stored message with this id, deleted or not, or null. */
    @Nullable
    public synchronized CloudPageMessage getMessage(String id, Crypto crypto) {
        for (CloudPageMessage message : load()) {
            if (message.id().equalsIgnoreCase(id)) {
                return message;
            }
        }
        return null;
    }

    /** Replaces the stored message with the same id, or adds it at the end. */
    public synchronized void saveMessage(@NonNull CloudPageMessage message, Crypto crypto) {
        List<CloudPageMessage> messages = load();
        boolean replaced = false;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id().equalsIgnoreCase(message.id())) {
                messages.set(i, message);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            messages.add(message);
        }
        store(messages);
    }

    public synchronized int getMessageCount(CountType type) {
        int count = 0;
        for (CloudPageMessage message : load()) {
            if (message.deleted()) {
                continue;
            }
            if (type == CountType.ALL
                    || (type == CountType.READ && message.read())
                    || (type == CountType.UNREAD && !message.read())) {
                count++;
            }
        }
        return count;
    }

    private List<CloudPageMessage> load() {
        List<CloudPageMessage> messages = new ArrayList<>();
        String stored = mPreferences.getString(KEY_MESSAGES, null);
        if (stored == null) {
            return messages;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Stored in the server's own format, so the message's parser reads it back.
                CloudPageMessage message = CloudPageMessage.create(json);
                message.setRead(json.optBoolean(KEY_READ));
                message.setDeleted(json.optBoolean(KEY_DELETED));
                messages.add(message);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e, "Unable to read the stored cloud page messages.");
        }
        return messages;
    }

    private void store(List<CloudPageMessage> messages) {
        JSONArray array = new JSONArray();
        try {
            for (CloudPageMessage message : messages) {
                array.put(toJson(message));
            }
        } catch (JSONException e) {
            Logger.e(TAG, e, "Unable to write the cloud page messages.");
            return;
        }
        mPreferences.edit().putString(KEY_MESSAGES, array.toString()).apply();
    }

    private static JSONObject toJson(CloudPageMessage message) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", message.id());
        // A null subject or end date leaves the key out, which the parser reads back as null.
        json.put("subject", message.subject());
        json.put("startDateUtc", formatDate(message.startDateUtc()));
        json.put("endDateUtc", message.endDateUtc() == null ? null : formatDate(message.endDateUtc()));
        json.put("messageType", message.messageType());
        json.put("contentType", message.contentType());
        json.put("url", message.url());
        json.put(KEY_READ, message.read());
        json.put(KEY_DELETED, message.deleted());
        return json;
    }

    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
