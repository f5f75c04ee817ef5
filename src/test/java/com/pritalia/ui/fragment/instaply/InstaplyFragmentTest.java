/*
 * Walks the chat screen through both states. Signed out, it shows the sign-in pages, whose close
 * button goes home. Signed in, it authenticates with the chat SDK and shows its conversation
 * fragment, and back then restarts the shell. Sign-in is simulated by setting the static user and
 * token on ContainerActivity, as the login does. finally clears them and the SDK identity, because
 * they are static state that would carry over to other tests.
 */
package com.pritalia.ui.fragment.instaply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.instaply.sdk.InstaplySharedAPI;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.homepage.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InstaplyFragmentTest {

    @Test
    public void signedOutTheChatAsksToSignInAndSignedInItOpensTheConversationUntilBack() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "instaply");
            assertEquals(InstaplyFragment.class, activity.getCurrentFragment().getClass());

            // Signed out: the pages that say why to sign in; closing them goes home
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_incitation).getVisibility());
            ViewPager pager = (ViewPager) activity.findViewById(R.id.login_incitation_pager);
            List<String> titles = new ArrayList<>();
            // Reads the pager's child views, so only pages the pager has already created are
            // counted, not every page its adapter could give.
            for (int i = 0; i < pager.getChildCount(); i++) {
                titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.login_incitation_title)).getText().toString());
            }
            assertEquals(Arrays.asList(activity.getString(R.string.login_incitation_instaply_chat_title),
                    activity.getString(R.string.login_incitation_instaply_answer_title)), titles);
            activity.findViewById(R.id.login_incitation_close).performClick();
            // Runs the transaction the close click posted before the current fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HomePageFragment.class, activity.getCurrentFragment().getClass());

            // Signed in as the login does: the chat signs in with the centre's keys and opens
            User user = new User();
            user.setCustomerId("1042");
            // Both the user and the token are set before the menu is opened, and the chat reads
            // them when it opens.
            ContainerActivity.setUser(user);
            ContainerActivity.setToken("token-1042");
            AppHost.openMenu(activity, "instaply");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ContainerActivity.getInstaplySharedAPI().isAuthenticated());
            // The SDK's conversation fragment sits in the screen's own container, not in the
            // shell's.
            Fragment conversation = activity.getSupportFragmentManager().findFragmentById(R.id.instaply_container);
            assertEquals(InstaplySharedAPI.ConversationFragment.class, conversation.getClass());
            // The input field is found by a search of the view tree, and its hint is compared.
            assertEquals(activity.getString(R.string.android_instaply_hint), findEditText(conversation.getView()).getHint().toString());

            // Back leaves the chat for a fresh shell
            activity.onBackPressed();
            // Back starts a new ContainerActivity and finishes this one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            ContainerActivity.setUser(null);
            ContainerActivity.setToken(null);
            // Only cleared if the SDK was created, as a failure earlier in the test could leave it
            // null.
            if (ContainerActivity.getInstaplySharedAPI() != null) {
                ContainerActivity.getInstaplySharedAPI().getAccountManager().clearIdentity();
            }
            AppHost.stop(backend);
        }
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none. A null
     * view is neither kind, so it also gives null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
