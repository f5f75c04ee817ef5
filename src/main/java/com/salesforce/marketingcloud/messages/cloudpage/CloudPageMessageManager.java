package com.salesforce.marketingcloud.messages.cloudpage;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.SdkComponent;
import com.salesforce.marketingcloud.events.EventManager;
import com.salesforce.marketingcloud.network.HttpClient;
import com.salesforce.marketingcloud.requests.RequestManager;
import com.salesforce.marketingcloud.storage.Storage;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The API for interacting with any cloudpage messages for Contacts of your app or organization.
 */
public abstract class CloudPageMessageManager extends SdkComponent {

	private static final String TAG = Logger.makeLogTag(CloudPageMessageManager.class);

	/**
	 * Picks the implementation once from configuration, so with CloudPages off every API call
	 * reaches a logging no-op instead of failing.
	 */
	@RestrictTo(RestrictTo.Scope.LIBRARY) public static CloudPageMessageManager createManager(Context context, MarketingCloudConfig config,
																			 Storage storage, String deviceId, RequestManager requestManager,
																			 EventManager eventManager, HttpClient httpClient) {
		CloudPageMessageManager manager;
		// The enabled implementation needs storage, the device id and the request, event and HTTP
		// helpers; the disabled one keeps only the config for its state report.
		if (config.cloudPagesEnabled()) {
			manager = new CloudPageMessageManagerImpl(context, config, storage, deviceId, requestManager, eventManager, httpClient);
		} else {
			Logger.v(TAG, "CloudPages are disabled.");
			manager = new DisabledCloudPageMessageManager(config);
		}
		return manager;
	}

	/**
	 * Final so both implementations report under the same component name.
	 */
	@NonNull @Override protected final String componentName() {
		return "CloudPageMessageManager";
	}

	/**
	 * Callback notified whenever the list of {@link CloudPageMessage}s changes.
	 */
	@Keep
	public interface CloudPageResponseListener {

		/**
		 * Notify our listener of the current {@link CloudPageMessage}s.
		 *
		 * @param messages
		 *  The current list of {@link CloudPageMessage} instances.
		 */
		void onCloudPagesChanged(List<CloudPageMessage> messages);
	}

	/**
	 * Register your {@link CloudPageResponseListener} to be notified whenever the CloudPage messages change.
	 *
	 * @param listener
	 * 	Your implementation of the {@link CloudPageResponseListener} that can be notified when a cloudpages are delivered.
	 */
	@Keep public abstract void registerCloudPageResponseListener(CloudPageResponseListener listener);

	/**
	 * Unregister and stop all callbacks for the provided {@link CloudPageResponseListener}.
	 *
	 * @param listener
	 * 	Your implementation of the {@link CloudPageResponseListener} that can be notified when a cloudpages are delivered.
	 */
	@Keep public abstract void unregisterCloudPageResponseListener(CloudPageResponseListener listener);

	/**
	 * Returns the messages currently held; the disabled implementation always returns an empty
	 * list.
	 */
	@Keep public abstract List<CloudPageMessage> getCloudPageMessages();

	/**
	 * Obtain the number of {@link CloudPageMessage}s available to the mobile app.
	 *
	 * @return The total number of {@link CloudPageMessage}s for the mobile application.
	 */
	@Keep public abstract int getMessageCount();

	/**
	 * Obtain the number of unread {@link CloudPageMessage}s available to the mobile app.
	 *
	 * @return The total number of {@link CloudPageMessage}s for the mobile application that have not been read.
	 */
	@Keep public abstract int getUnreadMessageCount();

	/**
	 * Obtain the number of read {@link CloudPageMessage}s available to the mobile app.
	 *
	 * @return The total number of {@link CloudPageMessage}s for the mobile application that have been read.
	 */
	@Keep public abstract int getReadMessageCount();

	/**
	 * Mark the provided {@link CloudPageMessage} as read.
	 *
	 * @param message The {@link CloudPageMessage} to set as read
	 * @throws UnsupportedEncodingException              If the required encoding is not supported by the system.
	 * @throws InvalidAlgorithmParameterException        If an algorithm parameter is not accepted by the system.
	 * @throws InvalidKeyException                       If a secret key cannot be created with the encryption key provided.
	 * @throws NoSuchAlgorithmException                  If the required algorithm is not supported by the system.
	 * @throws BadPaddingException                       If there is an issue with the encrypted data and padding during decryption.
	 * @throws IllegalBlockSizeException                 If there is an issue with the encrypted block size during decryption.
	 * @throws NoSuchPaddingException                    If the required padding is not supported by the system.
	 */
	@Keep public abstract void setMessageRead(@Nullable CloudPageMessage message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * Mark the provided {@link CloudPageMessage} as unread.
	 *
	 * @param message The {@link CloudPageMessage} to set as unread
	 * @throws UnsupportedEncodingException              If the required encoding is not supported by the system.
	 * @throws InvalidAlgorithmParameterException        If an algorithm parameter is not accepted by the system.
	 * @throws InvalidKeyException                       If a secret key cannot be created with the encryption key provided.
	 * @throws NoSuchAlgorithmException                  If the required algorithm is not supported by the system.
	 * @throws BadPaddingException                       If there is an issue with the encrypted data and padding during decryption.
	 * @throws IllegalBlockSizeException                 If there is an issue with the encrypted block size during decryption.
	 * @throws NoSuchPaddingException                    If the required padding is not supported by the system.
	 */
	@Keep public abstract void setMessageUnread(@Nullable CloudPageMessage message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	/**
	 * Hide a message {@link CloudPageMessage} from the list.
	 *
	 * @param message The {@link CloudPageMessage} to hide
	 * @throws UnsupportedEncodingException              If the required encoding is not supported by the system.
	 * @throws InvalidAlgorithmParameterException        If an algorithm parameter is not accepted by the system.
	 * @throws InvalidKeyException                       If a secret key cannot be created with the encryption key provided.
	 * @throws NoSuchAlgorithmException                  If the required algorithm is not supported by the system.
	 * @throws BadPaddingException                       If there is an issue with the encrypted data and padding during decryption.
	 * @throws IllegalBlockSizeException                 If there is an issue with the encrypted block size during decryption.
	 * @throws NoSuchPaddingException                    If the required padding is not supported by the system.
	 */
	@Keep public abstract void deleteMessage(@Nullable CloudPageMessage message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
