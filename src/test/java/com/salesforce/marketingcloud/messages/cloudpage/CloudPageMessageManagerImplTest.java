/*
 * Tests how the cloud page manager fetches messages, merges them with locally stored read and
 * deleted flags, and reports each outcome. setUp wires a real Storage and BehaviorManager to two
 * fakes. The fake HttpClient answers each request with the next queued reply and posts it on the
 * main looper. The fake AlarmScheduler only counts successes and failures. Each test queues
 * replies in mReplies and then calls fetch(). fetch() starts the fetch operation and idles the
 * main looper, so the reply is handled before the assertions run.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import static com.salesforce.marketingcloud.alarms.Alarms.Operation.FETCH_CLOUDPAGE_MESSAGES;
import static com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessageTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.alarms.AlarmScheduler;
import com.salesforce.marketingcloud.alarms.Alarms;
import com.salesforce.marketingcloud.behaviors.BehaviorManager;
import com.salesforce.marketingcloud.network.HttpClient;
import com.salesforce.marketingcloud.network.Request;
import com.salesforce.marketingcloud.network.Response;
import com.salesforce.marketingcloud.storage.CloudPageMessageStorage;
import com.salesforce.marketingcloud.storage.Storage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPageMessageManagerImplTest {

    /**
     * Consumed front to back, one reply per request actually sent.
     */
    private final List<Response> mReplies = new ArrayList<>();
    /**
     * mSent counts requests reaching the server, which lets a fetch held back before sending be
     * told apart from one that failed after.
     */
    private int mSent, mSuccesses, mFailures;
    private MarketingCloudConfig mConfig;
    private Storage mStorage;
    private CloudPageMessageManagerImpl mManager;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        mStorage = new Storage(context);
        mConfig = MarketingCloudConfig.builder().setApplicationId("app-1").setAccessToken("token").build();
        // The server answers from mReplies on the main looper, as HttpClient does; the scheduler only counts outcomes
        HttpClient server = new HttpClient() {
            @Override public void send(Request request, final ResponseListener listener) {
                mSent++;
                // A request sent with no reply queued throws IndexOutOfBoundsException here, so
                // each test queues exactly the replies it expects to be used.
                final Response response = mReplies.remove(0);
                // Delivered later on the main looper rather than inside send, keeping the listener
                // asynchronous as it is with a real client.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        listener.onResponse(response);
                    }
                });
            }
        };
        AlarmScheduler alarms = new AlarmScheduler() {
            @Override public synchronized void recordSuccess(Alarms.Operation operation) {
                mSuccesses++;
            }

            @Override public synchronized void recordFailure(Alarms.Operation operation) {
                mFailures++;
            }
        };
        mManager = new CloudPageMessageManagerImpl(context, mConfig, mStorage, "dev-1",
                new BehaviorManager(context), alarms, server);
    }

    /**
     * Headers may be null; most tests pass null and only the Retry-After test supplies a map.
     */
    private static Response reply(final int code, final String body, final Map<String, List<String>> headers) {
        return new Response() {
            @Override public String getBody() {
                return body;
            }

            @Override public String getMessage() {
                return "HTTP " + code;
            }

            @Override public int getCode() {
                return code;
            }

            @Override public Map<String, List<String>> getHeaders() {
                return headers;
            }
        };
    }

    /**
     * Returns only after the posted reply has run, so the counters and storage already show the
     * outcome.
     */
    private void fetch() {
        mManager.handleOperation(FETCH_CLOUDPAGE_MESSAGES);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the entries as the "messages" array of a JSON object, the body shape the manager
     * reads.
     */
    private static String pages(JSONObject... entries) throws Exception {
        JSONArray messages = new JSONArray();
        for (JSONObject entry : entries) {
            messages.put(entry);
        }
        return new JSONObject().put("messages", messages).toString();
    }

    @Test
    public void fetchMergesServerPagesWithLocalReadAndDeletedFlags() throws Exception {
        // The request path embeds the configured application id and the device id given to the
        // manager.
        assertEquals("/device/v1/app-1/message/?deviceid=dev-1&messagetype=1&contenttype=2",
                new CloudPageRequest(mStorage, mManager, mConfig, "dev-1").getPath());

        CloudPageMessageStorage stored = mStorage.getCloudPageMessageStorage();
        // The local state before the fetch: m1 is read, m2 is stored only locally, and m4 is
        // stored and then deleted through the manager.
        CloudPageMessage seen = CloudPageMessage.create(page("m1", "'Old'"));
        seen.setRead(true);
        stored.saveMessage(seen, mStorage.getCrypto());
        stored.saveMessage(CloudPageMessage.create(page("m2", "'Gone'")), mStorage.getCrypto());
        CloudPageMessage hidden = CloudPageMessage.create(page("m4", "'Hidden'"));
        stored.saveMessage(hidden, mStorage.getCrypto());
        mManager.deleteMessage(hidden);
        final List<CloudPageMessage> delivered = new ArrayList<>();
        mManager.registerCloudPageResponseListener(new CloudPageMessageManager.CloudPageResponseListener() {
            @Override public void onCloudPagesChanged(List<CloudPageMessage> messages) {
                delivered.addAll(messages);
            }
        });

        // The server sends m1 with a new subject, a new m3 and m4 again, and leaves m2 out.
        mReplies.add(reply(200, pages(page("m1", "'New'"), page("m3", "'Fresh'"), page("m4", "'Hidden'")), null));
        fetch();

        assertEquals(1, mSuccesses);
        assertEquals(3, delivered.size());
        // the server copy replaces the stored one but keeps its read flag
        CloudPageMessage m1 = stored.getMessage("m1", mStorage.getCrypto());
        // The subject is passed as a quoted JSON literal, so 'New' arrives as the plain string
        // New.
        assertEquals("New", m1.subject());
        assertTrue(m1.read());
        assertFalse(stored.getMessage("m3", mStorage.getCrypto()).read());
        // gone from the server: deleted; deleted by the user: stays deleted though the server still sends it
        assertTrue(stored.getMessage("m2", mStorage.getCrypto()).deleted());
        assertTrue(stored.getMessage("m4", mStorage.getCrypto()).deleted());
        assertFalse(m1.deleted());
    }

    @Test
    public void readAndDeleteThroughTheManagerAreKeptAndCounted() throws Exception {
        // Three fresh messages, all of them unread after the fetch.
        mReplies.add(reply(200, pages(page("m1", "'One'"), page("m2", "'Two'"), page("m3", "'Three'")), null));
        fetch();
        assertEquals(3, mManager.getUnreadMessageCount());

        List<CloudPageMessage> fetched = mManager.getCloudPageMessages();
        // m1 ends read, m2 is read and then unread again, and m3 is deleted.
        mManager.setMessageRead(fetched.get(0));
        mManager.setMessageRead(fetched.get(1));
        mManager.setMessageUnread(fetched.get(1));
        mManager.deleteMessage(fetched.get(2));

        // The deleted message drops out of every count, which leaves two messages, one read and
        // one unread.
        assertEquals(2, mManager.getMessageCount());
        assertEquals(1, mManager.getReadMessageCount());
        assertEquals(1, mManager.getUnreadMessageCount());
        List<CloudPageMessage> listed = mManager.getCloudPageMessages();
        assertEquals(2, listed.size());
        assertTrue(listed.get(0).read());
        assertEquals("m2", listed.get(1).id());
        assertFalse(listed.get(1).read());
    }

    @Test
    public void badEntryOrHttpErrorRecordsAFailureAndStoresNothing() throws Exception {
        // Only m2 lacks a url, yet the whole reply is rejected and m1 is not stored either.
        JSONObject noUrl = page("m2", "'Hi'");
        noUrl.remove("url");
        mReplies.add(reply(200, pages(page("m1", "'Hi'"), noUrl), null));
        // An array entry that is a number instead of an object.
        mReplies.add(reply(200, "{\"messages\":[1]}", null));
        // A well-formed body with a 500 status still fails.
        mReplies.add(reply(500, pages(page("m1", "'Hi'")), null));
        for (int i = 0; i < 3; i++) {
            fetch();
        }
        assertEquals(3, mFailures);
        assertEquals(0, mSuccesses);
        assertTrue(mManager.getCloudPageMessages().isEmpty());
    }

    @Test
    public void retryAfterHoldsBackTheNextFetch() {
        // The body has no messages array, and the Retry-After header asks for a wait of 120
        // seconds.
        mReplies.add(reply(200, "{}", Collections.singletonMap("Retry-After", Collections.singletonList("120"))));
        long before = System.currentTimeMillis();
        fetch();
        long after = System.currentTimeMillis();
        // no "messages" array is an empty list, not an error
        assertEquals(1, mSuccesses);
        long retryAt = mStorage.getPreferences().getLong("et_cp_route_retry_after_time_in_millis", 0L);
        // The clock is read before and after the fetch, so the stored time must fall within
        // 120,000 ms of that window.
        assertTrue(retryAt >= before + 120000L && retryAt <= after + 120000L);

        // While the retry time lies ahead, the fetch never reaches the server but is still
        // recorded as a failure.
        fetch();
        assertEquals(1, mSent);
        assertEquals(1, mFailures);
    }
}
