// Stand-in for the Instaply chat SDK's InstaplySharedAPI (com.instaply.sdk), which no registry
// serves. No network: authentication checks that the credentials are complete, and the
// conversation with the business is kept in memory for the process (messages the customer sends,
// nothing answered). Written from the project's calls.
package com.instaply.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.instaply.sdk.model.Authentication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InstaplySharedAPI {

    public interface InstaplyAPILoginResponseHandler {
        void onLoginSuccess(InstaplySharedAPI api, String token);

        void onLoginFailed(InstaplySharedAPI api);
    }

    public interface InstaplyAPIUnreadCountResponseHandler {
        void onUnreadCountResponseReceived(InstaplySharedAPI api, int unreadCount);

        void onUnreadCountResponseError(InstaplySharedAPI api);
    }

    /**
     * Messages of the signed-in customer, oldest first.
     */
    private static final List<String> sMessages = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mToken;
    private boolean mAuthenticating;

    public InstaplySharedAPI(Context context) {
    }

    public boolean isAuthenticated() {
        return mToken != null;
    }

    /**
     * @throws IllegalStateException while an earlier authentication is still running
     */
    public void authenticate(final Authentication authentication, final InstaplyAPILoginResponseHandler handler) {
        if (mAuthenticating) {
            throw new IllegalStateException("Authentication already in progress");
        }
        mAuthenticating = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAuthenticating = false;
                if (isComplete(authentication)) {
                    mToken = UUID.randomUUID().toString();
                    handler.onLoginSuccess(InstaplySharedAPI.this, mToken);
                } else {
                    handler.onLoginFailed(InstaplySharedAPI.this);
                }
            }
        });
    }

    private static boolean isComplete(Authentication authentication) {
        return authentication != null
                && !TextUtils.isEmpty(authentication.getApiKey())
                && !TextUtils.isEmpty(authentication.getNonce())
                && !TextUtils.isEmpty(authentication.getDigest())
                && !TextUtils.isEmpty(authentication.getCustomerId())
                && !TextUtils.isEmpty(authentication.getBusinessId());
    }

    /**
     * The business never answers here, so nothing is ever unread.
     */
    public void getUnreadCount(final InstaplyAPIUnreadCountResponseHandler handler) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    handler.onUnreadCountResponseReceived(InstaplySharedAPI.this, 0);
                } else {
                    handler.onUnreadCountResponseError(InstaplySharedAPI.this);
                }
            }
        });
    }

    public UIManager getUIManager() {
        return new UIManager();
    }

    public AccountManager getAccountManager() {
        return new AccountManager();
    }

    public class AccountManager {

        /**
         * Signs the customer out and forgets the conversation.
         */
        public void clearIdentity() {
            mToken = null;
            sMessages.clear();
        }
    }

    /**
     * Builds the conversation screen.
     */
    public static class UIManager {

        private String mPrefill = "";
        private String mHint = "";

        public UIManager prefillMessage(String message) {
            mPrefill = message != null ? message : "";
            return this;
        }

        public UIManager hint(String hint) {
            mHint = hint != null ? hint : "";
            return this;
        }

        /**
         * Shows the conversation in the activity's container view.
         */
        public void attachFragmentToActivity(Activity activity, int containerId) {
            ConversationFragment fragment = new ConversationFragment();
            Bundle args = new Bundle();
            args.putString(ConversationFragment.PREFILL, mPrefill);
            args.putString(ConversationFragment.HINT, mHint);
            fragment.setArguments(args);
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The messages sent so far, a text field and a send button.
     */
    public static class ConversationFragment extends Fragment {

        static final String PREFILL = "prefill";
        static final String HINT = "hint";

        private TextView mMessagesView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            ScrollView scroll = new ScrollView(context);
            mMessagesView = new TextView(context);
            scroll.addView(mMessagesView);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout inputRow = new LinearLayout(context);
            final EditText input = new EditText(context);
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            input.setHint(args.getString(HINT, ""));
            input.setText(args.getString(PREFILL, ""));
            inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText(android.R.string.ok);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = input.getText().toString().trim();
                    if (!message.isEmpty()) {
                        sMessages.add(message);
                        input.setText("");
                        showMessages();
                    }
                }
            });
            inputRow.addView(send);
            root.addView(inputRow);

            showMessages();
            return root;
        }

        private void showMessages() {
            mMessagesView.setText(TextUtils.join("\n", sMessages));
        }
    }
}
