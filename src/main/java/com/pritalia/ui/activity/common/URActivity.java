/*
 * Serves as the common base for the app's screens. On creation it injects dependencies,
 * initialises the layout, starts an InstallHelper run and registers a Facebook login callback.
 * Every changeMainFragment and changeFragment overload ends in the eight-argument changeFragment.
 * That method hides the keyboard, clears the back stack for root changes, applies animations,
 * removes any error overlay, notifies the subclass, records the fragment in the static
 * fragmentStack and commits at once. Back presses go first to the current fragment, then pop the
 * back stack, and at the root need a second press to exit.
 */
package com.pritalia.ui.activity.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.DataManager;
import com.pritalia.downloader.Downloader;
import com.pritalia.helper.Logger;
import com.pritalia.injection.component.ActivityComponent;
import com.pritalia.injection.component.DaggerActivityComponent;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.ui.URScreenComponent;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.ErrorFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;
import com.pritalia.webservice.service.ServiceProxy;
import com.renlevex.VisioSample.Utils.InstallHelper;

import java.util.Stack;

import javax.inject.Inject;

public abstract class URActivity extends AppCompatActivity implements URScreenComponent {

    private static final Logger LOGGER = Logger.getLogger(URActivity.class);

    /**
     * Tag returned by getCurrentTag, so main fragments are added under it and getCurrentFragment
     * finds them by it.
     */
    private final static String CURRENT_FRAG_TAG = "CURRENT_FRAG_TAG";

    /**
     * Set by activityComponent().inject(this) in onCreate and null before that call.
     */
    @Inject protected DataManager mDataManager;

    @Inject protected ServiceProxy mServiceProxy;

    private ActivityComponent mActivityComponent;

    /**
     * Static, so it is shared by every instance. It is cleared and reseeded when the root fragment
     * changes and pushed when a change is stacked.
     */
    public static Stack<Fragment> fragmentStack = new Stack<>();
    /**
     * Static, so search mode set in one activity is seen by all others. It hides the search menu
     * item and stops the exit prompt in onBackPressed.
     */
    private static boolean _isSearching = false;

    /**
     * Set when the first back press at the root shows the exit toast, so the next such press
     * exits. Any fragment change resets it, and so does a press the fragment consumes.
     */
    private boolean didConfirmExit;
    /**
     * When true, a back press at the root leaves at once without the confirmation toast.
     */
    protected boolean hasOtherActivity = false;

    protected CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialised before the CallbackManager and LoginManager calls below use the SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Injection comes before anything that reads mDataManager or mServiceProxy, including
        // subclass code that runs after super.onCreate.
        activityComponent().inject(this);

        ScreenUtils.initLayout(this);

        // Register callback for Facebook SDK
        callbackManager = CallbackManager.Factory.create();

        /***
         * Install helper
         */
        Intent lIntent = new Intent(this, InstallHelper.class);
        lIntent.putExtra("preferenceID", "preferenceFile");

        InstallHelper installHelper = new InstallHelper(this, new InstallHelper.MapInstallListener() {
            @Override
            public void installFinished(int result, Intent data) {
                // RESULT_OK counts as success and every other code as failure; the outcome is only
                // logged.
                if (result == RESULT_OK) {
                    LOGGER.d("[VGMap] - Installation terminée");
                } else {
                    LOGGER.e("[VGMap] - Erreur lors de l'installation");
                }
            }
        });

        installHelper.startInstall(lIntent);

        // Login outcomes are only logged. They reach this callback because onActivityResult
        // forwards results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LOGGER.i("Facebook Logged in");
                    }

                    @Override
                    public void onCancel() {
                        LOGGER.i("Facebook Login canceled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LOGGER.e("Facebook Login error : " + error);
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session is started only once a device id exists; otherwise resuming records nothing.
        if (WebserviceUrlBuilder.getDeviceId() != null)
            Analytics.getInstance(this).sessionStart();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.container_main;
    }

    @Override
    public void onBackPressed() {
        URFragment currentFragment = getCurrentFragment();

        // The activity acts only when a current fragment exists and does not consume the press
        // itself; otherwise the exit confirmation is reset. Example at the root with no search:
        // the first press shows the toast and sets didConfirmExit, and the second calls super and
        // leaves.
        if (currentFragment != null && !(currentFragment.overrideBackPressed())) {

            // An empty back stack outside search mode means leaving. An empty stack in search mode
            // falls through both branches and does nothing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !_isSearching) {

                if (didConfirmExit || hasOtherActivity) {
                    didConfirmExit = false;
                    super.onBackPressed();
                } else {
                    Toast.makeText(this, getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show();
                    didConfirmExit = true;
                }

            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popLastFragment();
            }

        } else {
            didConfirmExit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lets the Facebook login flow deliver its result to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Downloader.stopService(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        // Visibility depends on search mode; setActionBarSearchingMode invalidates the menu so
        // this runs again.
        menu.findItem(R.id.actionbar_search).setVisible(!_isSearching);

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleUtils.updateConfig(getApplication(), newConfig);
    }

    /**
     * Called by changeFragment before its transaction commits, with the same addToBackStack flag.
     */
    public abstract void onChangeMainFragment(boolean addToBackStack);

    public void changeMainFragment(URFragment fragment, boolean addToBackStack) {
        // Zero animation ids mean no custom animation is set.
        changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack, 0, 0, 0, 0);
    }

    public void changeMainFragment(URFragment fragment, boolean addToBackStack, boolean animated) {
        if (animated) {
            // The animated variant uses the slide set for both forward and back transitions.
            changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        } else {
            changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack);
        }
    }

    public void changeMainFragment(URFragment fragment, boolean addToBackStack, boolean animated, String tag) {
        if (animated) {
            changeFragment(tag, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        } else {
            changeFragment(tag, fragment, addToBackStack);
        }
    }

    public void changeMainFragment(URFragment fragment, boolean addToBackStack, int InAnimationRes,
                                   int OutAnimationRes, int backInAnimationRes, int backOutAnimationRes) {
        changeFragment(CURRENT_FRAG_TAG, fragment, addToBackStack, InAnimationRes, OutAnimationRes,
                backInAnimationRes, backOutAnimationRes);
    }

    public void changeFragment(String tag, URFragment fragment, boolean addToBackStack) {
        changeFragment(tag, fragment, addToBackStack, 0, 0, 0, 0);
    }

    public void changeFragment(String tag, URFragment fragment, boolean addToBackStack, boolean animated) {
        if (animated) {
            changeFragment(tag, fragment, addToBackStack, R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        } else {
            changeFragment(tag, fragment, addToBackStack);
        }
    }

    public void changeFragment(String tag, URFragment fragment, boolean addToBackStack, int InAnimationRes,
                               int OutAnimationRes, int backInAnimationRes, int backOutAnimationRes, int container) {

        // Any navigation cancels a pending exit confirmation.
        didConfirmExit = false;

        hideSoftKeyboard();

        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();

        // A non-stacking change makes the new fragment the root. One popBackStack is queued per
        // existing entry, and search mode is left. With 3 entries, 3 pops are queued; they run at
        // executePendingTransactions below, before the replace.
        if (!addToBackStack) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
                fragmentManager.popBackStack();

            if (getActionBarSearchingMode())
                setActionBarSearchingMode(false);
        }

        // Animations are set only when an enter or exit id is positive. Back ids are passed only
        // if one of them is positive. For example, (slide_in, slide_out, 0, 0) uses the
        // two-argument form.
        if (InAnimationRes > 0 || OutAnimationRes > 0) {
            if (backInAnimationRes > 0 || backOutAnimationRes > 0) {
                fTrans.setCustomAnimations(InAnimationRes, OutAnimationRes, backInAnimationRes, backOutAnimationRes);
            } else {
                fTrans.setCustomAnimations(InAnimationRes, OutAnimationRes);
            }
        }

        // The fragment is added under getCurrentTag() so getCurrentFragment and onBackPressed find
        // it.
        fTrans.replace(container, fragment, getCurrentTag());
        // Any error overlay is removed in its own transaction so it does not stay above the new
        // fragment.
        Fragment errorFrag = getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());

        if (errorFrag != null) {
            getSupportFragmentManager().beginTransaction().remove(errorFrag).commitAllowingStateLoss();
        }

        onChangeMainFragment(addToBackStack);

        // fragmentStack follows the same rule as the back stack: it grows when a change is stacked
        // and resets to just this fragment otherwise.
        if (addToBackStack) {
            fTrans.addToBackStack(null);
            fragmentStack.push(fragment);
        } else {
            fragmentStack.clear();
            fragmentStack.push(fragment);
        }

        // Committing with state loss allowed avoids an exception when state is already saved.
        // executePendingTransactions then applies the queued pops and the replace at once, so
        // getCurrentFragment returns the new fragment straight after.
        fTrans.commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
    }

    public void changeFragment(String tag, URFragment fragment, boolean addToBackStack, int InAnimationRes,
                               int OutAnimationRes, int backInAnimationRes, int backOutAnimationRes) {
         // Fragments go into the main layout container unless a container id is given.
         changeFragment(tag, fragment, addToBackStack, InAnimationRes, OutAnimationRes,
                backInAnimationRes, backOutAnimationRes, R.id.container_mainLayout);
    }

    public String getCurrentTag() {
        return CURRENT_FRAG_TAG;
    }

    public void showErrorView() {
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        Fragment erroFrag = getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());

        // An existing overlay is removed first, so only one error fragment sits on the main
        // container under the class-name tag.
        if (erroFrag != null) {
            getSupportFragmentManager().beginTransaction().remove(erroFrag).commit();
        }

        fTrans.add(R.id.container_mainLayout, new ErrorFragment(), ErrorFragment.class.getName());
        fTrans.commitAllowingStateLoss();
    }

    public void hideErrorView() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());

        if (frag != null) {
            // The overlay is faded out, and only if one is present.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_out, R.anim.fade_out)
                    .remove(frag).commit();
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // A window token to hide the keyboard from exists only while a view holds focus.
        if (inputMethodManager != null && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public URFragment getCurrentFragment() {
        return (URFragment) getSupportFragmentManager().findFragmentByTag(getCurrentTag());
    }

    public void reloadCurrentFragment() {
        getCurrentFragment();
    }

    public void setActionBarTitle(String title) {
        // Null titles are ignored. ContainerActivity also receives the title through setMallTitle.
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);

            if (this instanceof ContainerActivity)
                ((ContainerActivity) this).setMallTitle(title);
        }
    }

    public void setActionBarSearchingMode(boolean searching) {
        _isSearching = searching;
        // Invalidating the menu reruns onCreateOptionsMenu so the search item's visibility follows
        // the flag.
        supportInvalidateOptionsMenu();
    }

    public boolean getActionBarSearchingMode() {
        return _isSearching;
    }

    public void popLastFragment() {
        // Calls the platform back handling directly, skipping this class's override, so there is
        // no fragment check and no exit prompt.
        super.onBackPressed();
    }

    /**
     * Pops up to n fragments from the back stack.
     */
    public void getFragmentFromTop(int n) {

        for (int i = 0; i < n; i++) {
            // The check stops the loop before platform back handling can finish the activity on an
            // empty stack. For example, n = 5 with 2 entries pops 2 and stops. n ≤ 0 pops nothing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                break;
            }
            popLastFragment();
        }
    }

    /**
     * Dagger
     */
    public ActivityComponent activityComponent() {
        // Built on first use and cached, from an ActivityModule for this activity and the
        // application's component.
        if (mActivityComponent == null) {
            mActivityComponent = DaggerActivityComponent.builder()
                    .activityModule(new ActivityModule(this))
                    .applicationComponent(URApplication.get(this).getComponent())
                    .build();
        }

        return mActivityComponent;
    }

}
