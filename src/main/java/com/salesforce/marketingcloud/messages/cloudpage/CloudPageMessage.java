package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a single CloudPage Message including data about the message itself and the contents
 * of the HTML Payload like type and URL.
 */
@Keep
public abstract class CloudPageMessage implements Cloneable {

	/**
	 * A message type option which represents a basic message type.
	 */
	public static final int MESSAGE_TYPE_BASIC = 1;

	/**
	 * Content type of the message include the HTML content directly.
	 */
	public static final int CONTENT_TYPE_CLOUD_PAGE_ONLY = 2;

	/**
	 * Local state kept outside the immutable message data, so equals, hashCode and toBuilder
	 * ignore it and a rebuilt message starts with both flags false.
	 */
	private boolean deleted, read;

	/**
	 * Parses one server message object; a missing id, startDateUtc or url makes the constructor
	 * throw NullPointerException rather than JSONException.
	 */
	@RestrictTo(RestrictTo.Scope.LIBRARY) @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) public static CloudPageMessage create(JSONObject json) throws JSONException {
		return JsonCloudPageMessage.fromJson(json);
	}

	/**
	 * Builders from here always produce the JSON-backed subclass, whatever the source of the
	 * values.
	 */
	public static CloudPageMessageBuilder builder() {
		return new BaseCloudPageMessage.BaseCloudPageMessageBuilder();
	}

	public abstract CloudPageMessageBuilder toBuilder();

	/**
	 * The subject line of the message.  This would be analogous to a push notification's alert field.
	 * @return The subject line of the message.
	 */
	@Nullable public abstract String subject();

	/**
	 * The unique id of the message which is used to maintain state.
	 *
	 * @return A unique id representing this message within the SDK.
	 */
	public abstract String id();

	/**
	 * Used to define if the payload is native or web content.  Only {@link #CONTENT_TYPE_CLOUD_PAGE_ONLY} is
	 * currently supported.
	 *
	 * @return The type of content.
	 */
	public abstract int contentType();

	/**
	 * The mode which determines how the message content should be interpretted such as the contents of the
	 * {@link #url()} property and if the message is a basic type only.  Only {@link #MESSAGE_TYPE_BASIC} is
	 * currently available.
	 *
	 * @return How to interpret the content at the {@link #url()}.
	 */
	public abstract int messageType();

	/**
	 * The start date for the message, used to determine when this message should be shown to the Contact.
	 *
	 * @return The date the message should start being visible to the Contact.
	 */
	public abstract Date startDateUtc();

	/**
	 * The end date for the message, used to determine when this message should no longer be shown to the Contact.
	 *
	 * @return The date the message should stop being visible to the Contact.
	 */
	@Nullable public abstract Date endDateUtc();

	/**
	 * The url of the content to be accessed according to the {@link #messageType()}.
	 *
	 * @return The content's url.
	 */
	public abstract String url();

	/**
	 * Get the deleted flag for this message, denoting true if the message has been deleted.
	 *
	 * @return true if this message has been deleted, false if it has not.
	 */
	public final boolean deleted() {
		return deleted;
	}

	/**
	 * Get the read flag for this message, denoting true if the message has been viewed.
	 *
	 * @return true if this message has been seen, false if it has not.
	 */
	public final boolean read() {
		return read;
	}

	/**
	 * Changes only this instance; persisting the flag is left to the caller.
	 */
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public final void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Falls back to a fixed text when the subject is null or empty, so callers always get
	 * something to display.
	 */
	@Deprecated public final String getLegacySubject() {
		return TextUtils.isEmpty(subject()) ? "A new message" : subject();
	}

	/**
	 * Fluent setters; build validates that the required fields were set.
	 */
	public static abstract class CloudPageMessageBuilder {

		public abstract CloudPageMessageBuilder setSubject(@Nullable String value);

		public abstract CloudPageMessageBuilder setId(String value);

		public abstract CloudPageMessageBuilder setStartDateUtc(Date value);

		public abstract CloudPageMessageBuilder setEndDateUtc(@Nullable Date value);

		public abstract CloudPageMessageBuilder setMessageType(int value);

		public abstract CloudPageMessageBuilder setContentType(int value);

		public abstract CloudPageMessageBuilder setUrl(String value);

		public abstract CloudPageMessage build();
	}
}
