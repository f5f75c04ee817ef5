/*
 * Immutable value holder behind every CloudPageMessage built here. The constructor rejects a null
 * id, start date or URL, while subject and end date may be null. equals and hashCode cover only
 * the seven stored fields, so the read and deleted flags kept in CloudPageMessage never affect
 * equality. The nested builder sets fields one at a time or copies them from a message through
 * toBuilder. Its build checks the required fields and passes them to the JsonCloudPageMessage
 * constructor, which calls back into this one.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.Nullable;

import java.util.Date;

abstract class BaseCloudPageMessage extends CloudPageMessage {
	private final String subject;
	private final String id;
	private final int contentType;
	private final int messageType;
	private final Date startDateUtc;
	private final Date endDateUtc;
	private final String url;

	/**
	 * Throws NullPointerException for the first missing required field, checked in the order id,
	 * startDateUtc, url. The two int types are never null and any value is accepted.
	 */
	BaseCloudPageMessage(@Nullable String subject, String id, Date startDateUtc, @Nullable Date endDateUtc, int messageType, int contentType, String url) {
		this.subject = subject;
		if (id == null) {
			throw new NullPointerException("Null id");
		}
		this.id = id;
		if (startDateUtc == null) {
			throw new NullPointerException("Null startDateUtc");
		}
		this.startDateUtc = startDateUtc;
		this.endDateUtc = endDateUtc;
		this.messageType = messageType;
		this.contentType = contentType;
		if (url == null) {
			throw new NullPointerException("Null url");
		}
		this.url = url;
	}

	@Nullable public String subject() {
		return subject;
	}

	public String id() {
		return id;
	}

	public int contentType() {
		return contentType;
	}

	public int messageType() {
		return messageType;
	}

	public Date startDateUtc() {
		return startDateUtc;
	}

	@Nullable public Date endDateUtc() {
		return endDateUtc;
	}

	public String url() {
		return url;
	}

	@Override public String toString() {
		return "CloudPageMessage{"
			+ "subject=" + subject + ", "
			+ "id=" + id + ", "
			+ "startDateUtc=" + startDateUtc + ", "
			+ "endDateUtc=" + endDateUtc + ", "
			+ "messageType=" + messageType + ", "
			+ "contentType=" + contentType + ", "
			+ "url=" + url
			+ "}";
	}

	@Override public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Compares against any CloudPageMessage through its accessors, not just this class, so
		// another subclass holding the same seven values counts as equal. A null subject or end
		// date matches only null.
		if (o instanceof CloudPageMessage) {
			CloudPageMessage that = (CloudPageMessage) o;
			return ((this.subject == null) ? (that.subject() == null) : this.subject.equals(that.subject()))
				&& (this.id.equals(that.id()))
				&& (this.startDateUtc.equals(that.startDateUtc()))
				&& ((this.endDateUtc == null) ? (that.endDateUtc() == null) : this.endDateUtc.equals(that.endDateUtc()))
				&& (this.messageType == that.messageType())
				&& (this.contentType == that.contentType())
				&& (this.url.equals(that.url()));
		}
		return false;
	}

	@Override public int hashCode() {
		// Folds in each field in turn: multiply by 1000003, then XOR in the field's hash, with
		// null giving 0. For example, the first step yields 1000003 XOR the subject's hash, or
		// just 1000003 when subject is null. It uses the same fields as equals, so equal messages
		// get equal hashes.
		int h = 1;
		h *= 1000003;
		h ^= (subject == null) ? 0 : this.subject.hashCode();
		h *= 1000003;
		h ^= this.id.hashCode();
		h *= 1000003;
		h ^= this.startDateUtc.hashCode();
		h *= 1000003;
		h ^= (endDateUtc == null) ? 0 : this.endDateUtc.hashCode();
		h *= 1000003;
		h ^= this.messageType;
		h *= 1000003;
		h ^= this.contentType;
		h *= 1000003;
		h ^= this.url.hashCode();
		return h;
	}

	@Override public CloudPageMessageBuilder toBuilder() {
		return new BaseCloudPageMessageBuilder(this);
	}

	static final class BaseCloudPageMessageBuilder extends CloudPageMessageBuilder {
		private String subject;
		private String id;
		/**
		 * Boxed so that null means never set; a plain int would default to 0 and let build pass
		 * without the caller ever choosing a type.
		 */
		private Integer contentType;
		private Integer messageType;
		private Date startDateUtc;
		private Date endDateUtc;
		private String url;

		BaseCloudPageMessageBuilder() {
			// intentionally empty
		}

		/**
		 * Copies every field from source, the optional ones included, so the new message differs
		 * only in the fields set afterwards.
		 */
		BaseCloudPageMessageBuilder(CloudPageMessage source) {
			subject = source.subject();
			id = source.id();
			startDateUtc = source.startDateUtc();
			endDateUtc = source.endDateUtc();
			messageType = source.messageType();
			contentType = source.contentType();
			url = source.url();
		}

		@Override public CloudPageMessageBuilder setSubject(@Nullable String subject) {
			this.subject = subject;
			return this;
		}

		@Override public CloudPageMessageBuilder setId(String id) {
			this.id = id;
			return this;
		}

		@Override public CloudPageMessageBuilder setContentType(int contentType) {
			this.contentType = contentType;
			return this;
		}

		@Override public CloudPageMessageBuilder setMessageType(int messageType) {
			this.messageType = messageType;
			return this;
		}

		@Override public CloudPageMessageBuilder setStartDateUtc(Date startDateUtc) {
			this.startDateUtc = startDateUtc;
			return this;
		}

		@Override public CloudPageMessageBuilder setEndDateUtc(@Nullable Date endDateUtc) {
			this.endDateUtc = endDateUtc;
			return this;
		}

		@Override public CloudPageMessageBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		@Override public CloudPageMessage build() {
			// Collects the name of every missing required field rather than failing on the first.
			// With id and url unset, the error reads "Missing required properties: id url".
			// Subject and end date are optional and are not checked.
			String missing = "";
			if (this.id == null) {
				missing += " id";
			}
			if (this.startDateUtc == null) {
				missing += " startDateUtc";
			}
			if (this.messageType == null) {
				missing += " messageType";
			}
			if (this.contentType == null) {
				missing += " contentType";
			}
			if (this.url == null) {
				missing += " url";
			}
			if (!missing.isEmpty()) {
				throw new IllegalStateException("Missing required properties:" + missing);
			}
			return new JsonCloudPageMessage(
				subject,
				id,
				startDateUtc,
				endDateUtc,
				messageType,
				contentType,
				url);
		}
	}

}
