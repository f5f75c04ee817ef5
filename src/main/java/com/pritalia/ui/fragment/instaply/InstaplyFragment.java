/*
 * Opens the chat screen for a signed-in user. Each time the fragment starts, a guest is shown
 * login incitation pages instead, and cancelling them returns to the homepage. A connected user
 * goes through the shared chat API taken from ContainerActivity. If the API is not authenticated
 * yet, it is authenticated with a SHA-1 digest of the secret, a time-based nonce and the customer
 * id. On login success the unread count is fetched and the conversation fragment is attached; when
 * the API is already authenticated, the conversation is attached at once. Back starts
 * ContainerActivity again and finishes the current activity.
 */
package com.pritalia.ui.fragment.instaply;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.instaply.sdk.InstaplySharedAPI;
import com.instaply.sdk.model.Authentication;
import com.instaply.sdk.util.SHA1Util;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.LoginIncitationCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.LoginIncitationPageUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

public class InstaplyFragment extends URContainerFragment implements InstaplySharedAPI.InstaplyAPILoginResponseHandler {



    private static final Logger LOGGER = Logger.getLogger(InstaplyFragment.class);

    /**
     * Set only in the connected branch of onStart; fetchUnread and launchConversation are reached
     * only after that point, so they can use it.
     */
    private InstaplySharedAPI instaplySharedAPI;

    @Override
    public void onStart() {
        super.onStart();

        if(!ContainerActivity.isUserConnected())  {
            Analytics.getInstance(getContext()).screenView("question/prehome","instaply");
   		 	List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createInstaplyPages(getContext());
   		 	showLoginIncitation(pages,1, new LoginIncitationCallback(){
				
				@Override
				public void onRegister() {}
				
				@Override
				public void onLogin() {}
				
				// Of the three callbacks only cancel acts, and only when the host is a
				// ContainerActivity.
				@Override
				public void onCancel() {
					if(getActivity() instanceof ContainerActivity){
						((ContainerActivity) getActivity()).launchHomepage(false);
					}
				}
			});
        } else {
        	
        	instaplySharedAPI = ContainerActivity.getInstaplySharedAPI();

            if (!instaplySharedAPI.isAuthenticated()) {

                User u = ContainerActivity.getUser();
                String customerId = u.getCustomerId();

                String apiKey = Centre.getInstance().getConfig().getInstaplyApiKey();
                String secret = Centre.getInstance().getConfig().getInstaplyApiSecret();
                String businessId = Centre.getInstance().getConfig().getInstaplyBusinessid();
                // The nonce is the current time in milliseconds as a decimal string; the same
                // value goes into the digest and into Authentication, so it is computed only once.
                String nonce = "" + Calendar.getInstance().getTimeInMillis();

                // Null if hashing throws; it is passed on to Authentication unchanged.
                String digest = computeToken(secret, nonce, customerId);
                Authentication authentication = new Authentication(apiKey, nonce, digest, customerId, businessId, null);

                try {
                    // The outcome comes back through onLoginSuccess or onLoginFailed on this
                    // fragment; an IllegalStateException is logged with the customer and business
                    // ids, and the user sees no message.
                    instaplySharedAPI.authenticate(authentication, this);
                } catch (IllegalStateException e) {
                	LOGGER.papertrail(getContext(),"Authentication error : customerId-"+customerId+"\nbusinessId-"+businessId,"Instaply");
                }

            } else {
                launchConversation();
            }

        }

    }

    @Override
    public boolean overrideBackPressed() {
        // The superclass result is ignored and this always returns true, so the back press is
        // consumed: ContainerActivity is started and the current activity is finished.
        super.overrideBackPressed();
        Intent intent = new Intent(getContext(), ContainerActivity.class);
        startActivity(intent);
        getActivity().finish();
        return true;
    }

    @Override
    public int getMainLayoutId()
    {
        return R.layout.instaply;
    }

    @Override
    public String getTitle(final Context ctx)
    {
        return getString(R.string.menu_instaply);
    }

    @Override
    protected void afterSetContentView() {
    }

    @Override
    public void onLoginSuccess(InstaplySharedAPI api, String token) {
        // The callback can arrive after the fragment is detached; the null activity check skips UI
        // work in that case.
        if (getActivity() != null) {
            fetchUnread();
            launchConversation();
        }
    }

    @Override
    public void onLoginFailed(InstaplySharedAPI api) {
        if (getActivity() != null) {
            Analytics.getInstance(getContext()).error();
            Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchUnread() {
        instaplySharedAPI.getUnreadCount(new InstaplySharedAPI.InstaplyAPIUnreadCountResponseHandler() {
            @Override
            public void onUnreadCountResponseReceived(InstaplySharedAPI api, int unreadCount) {

            }

            @Override
            public void onUnreadCountResponseError(InstaplySharedAPI api) {
                if (getActivity() != null) {
                    Analytics.getInstance(getContext()).error();
                    Toast.makeText(getActivity(), "Error retrieving unread count", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void launchConversation() {
        Analytics.getInstance(getContext()).screenView("question/chat","instaply");
        // Opens the conversation with an empty prefilled message and the hint from resources,
        // placed in the instaply_container view of the host activity.
        instaplySharedAPI.getUIManager()
                .prefillMessage("")
                .hint(getString(R.string.android_instaply_hint))
                .attachFragmentToActivity(getActivity(), R.id.instaply_container);
    }

    private String computeToken(String accessSecret, String nonce, String customerId) {
        String digest = null;
        try {
            // The input is the concatenation secret + nonce + customerId; with nonce "1000" and
            // customer "c1", the string hashed is the secret followed by "1000c1".
            digest = SHA1Util.SHA1(accessSecret + nonce + customerId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return digest;
    }

}
