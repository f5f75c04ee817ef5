/*
 * Tests building a CloudPageMessage from server JSON, the rejection of incomplete or mistyped
 * entries, and equality and builder copies that leave out the read and deleted flags. The PAGE
 * template and page() are shared with the manager test. page() fills in the id, puts the subject
 * in as a raw JSON literal so callers pass a quoted string or null, and reuses the id in the url.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPageMessageTest {

    /**
     * Single-quoted JSON is accepted by org.json; the start date carries milliseconds and the end
     * date does not, so both ISO forms get parsed.
     */
    static final String PAGE = "{'id':'%s','subject':%s,'startDateUtc':'2019-03-01T10:00:00.000Z',"
            + "'endDateUtc':'2019-04-01T10:00:00Z','messageType':1,'contentType':2,'url':'https://pages.example/%s'}";

    static JSONObject page(String id, String subject) throws JSONException {
        return new JSONObject(String.format(PAGE, id, subject, id));
    }

    @Test
    public void serverJsonIsReadIgnoringNullsAndUnknownKeys() throws JSONException {
        // A null subject and an unknown extra key must both be tolerated.
        JSONObject json = page("m1", "null").put("campaign", "spring");
        CloudPageMessage message = CloudPageMessage.create(json);
        assertEquals("m1", message.id());
        assertNull(message.subject());
        // The expected values are the epoch milliseconds of the template's start and end dates.
        assertEquals(new Date(1551434400000L), message.startDateUtc());
        assertEquals(new Date(1554112800000L), message.endDateUtc());
        // messageType 1 and contentType 2 in the template map to these constants.
        assertEquals(CloudPageMessage.MESSAGE_TYPE_BASIC, message.messageType());
        assertEquals(CloudPageMessage.CONTENT_TYPE_CLOUD_PAGE_ONLY, message.contentType());
        assertEquals("https://pages.example/m1", message.url());
    }

    @Test
    public void entriesWithoutIdUrlOrStartDateOrWithBadTypesAreRejected() throws JSONException {
        // Each required key is set to JSON null in turn, and create must throw
        // NullPointerException for every one.
        for (String key : new String[]{"id", "url", "startDateUtc"}) {
            try {
                CloudPageMessage.create(page("m1", "'Hi'").put(key, JSONObject.NULL));
                fail("accepted without " + key);
            } catch (NullPointerException expected) {
                // the constructor names the missing field
            }
        }
        try {
            // A text value where a number is expected gives JSONException, not
            // NullPointerException.
            CloudPageMessage.create(page("m1", "'Hi'").put("messageType", "basic"));
            fail("accepted a text message type");
        } catch (JSONException expected) {
            // a value of the wrong form is a JSON error
        }
    }

    @Test
    public void equalityAndBuilderCopyIgnoreReadAndDeletedFlags() throws JSONException {
        CloudPageMessage message = CloudPageMessage.create(page("m1", "'Hi'"));
        message.setRead(true);
        message.setDeleted(true);
        // The copy does not carry the read and deleted flags, yet equals and hashCode still match
        // because the flags take no part in them.
        CloudPageMessage copy = message.toBuilder().build();
        assertEquals(message, copy);
        assertEquals(message.hashCode(), copy.hashCode());
        assertFalse(copy.read() || copy.deleted());
        // Changing only the url makes the messages unequal.
        assertNotEquals(message, copy.toBuilder().setUrl("https://pages.example/other").build());

        try {
            // Leaving out id and url makes build throw with both names listed, separated by a
            // space and in that order.
            CloudPageMessage.builder().setStartDateUtc(new Date()).setMessageType(1).setContentType(2).build();
            fail("built without id and url");
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties: id url", e.getMessage());
        }
    }
}
