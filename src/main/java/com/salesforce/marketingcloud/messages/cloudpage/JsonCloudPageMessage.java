package com.salesforce.marketingcloud.messages.cloudpage;

import com.salesforce.marketingcloud.util.JsonUtils;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one message from a JSON object by walking its keys and skipping any key it does not
 * recognise. A missing messageType or contentType stays 0. A missing id, start date or url stays
 * null, and the base constructor then throws NullPointerException.
 */
final class JsonCloudPageMessage extends BaseCloudPageMessage {

	private static final JsonUtils.DateParser dateParser = new JsonUtils.DateParser();

	JsonCloudPageMessage(String subject, String id, Date startDateUtc, Date endDateUtc, int messageType, int contentType, String url) {
		super(subject, id, startDateUtc, endDateUtc, messageType, contentType, url);
	}

	static JsonCloudPageMessage fromJson(JSONObject msgJson) throws JSONException {

		String subject = null, id = null;
		Date startDateUtc = null, endDateUtc = null;
		int messageType = 0;
		int contentType = 0;
		String url = null;

		Iterator<String> keys = msgJson.keys();
		while (keys.hasNext()) {

			String key = keys.next();

			// isNull is true both for an absent key and for an explicit JSON null, so
			// "endDateUtc": null leaves the end date null without calling the parser.
			if (msgJson.isNull(key)) continue;

			switch (key) {
				case "subject":
					subject = msgJson.getString(key);
					break;
				case "id":
					id = msgJson.getString(key);
					break;
				case "startDateUtc":
					startDateUtc = dateParser.parse(msgJson, key);
					break;
				case "endDateUtc":
					endDateUtc = dateParser.parse(msgJson, key);
					break;
				case "messageType":
					// getInt accepts a number or a numeric string such as "2", and throws
					// JSONException for other text, which aborts the whole message.
					messageType = msgJson.getInt(key);
					break;
				case "contentType":
					contentType = msgJson.getInt(key);
					break;
				case "url":
					url = msgJson.getString(key);
					break;
			}
		}

		return new JsonCloudPageMessage(subject, id, startDateUtc, endDateUtc, messageType, contentType, url);
	}
}
