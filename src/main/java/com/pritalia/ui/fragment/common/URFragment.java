/*
 * Base fragment for the app's screens. When the superclass gives no view, it inflates the layout
 * from getMainLayoutId. It injects dependencies from the host URActivity and stays registered with
 * the DataManager event bus from view creation to view destruction. afterSetContentView is the
 * subclass hook run once the view exists, but it is skipped for container fragments while
 * isMenuOpened is true. An engagement agent created in onCreate reports the fragment as an
 * analytics activity between resume and pause. Shared helpers show the loader, progress dialog,
 * error view and web-service error dialog through the host activity.
 */
package com.pritalia.ui.fragment.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Centre;
import com.pritalia.datas.DataManager;
import com.pritalia.helper.Logger;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.URScreenComponent;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.utils.BarCodeHelper;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.webservice.service.ServiceProxy;

import javax.inject.Inject;

public abstract class URFragment extends Fragment implements URScreenComponent
{
    private static final Logger LOGGER = Logger.getLogger(URFragment.class);
	/**
	 * These are injected in onCreateView, so code running in onCreate cannot rely on them.
	 */
	@Inject
	protected ServiceProxy mServiceProxy;
	@Inject
	protected DataManager mDataManager;

	@Inject
	protected BarCodeHelper mBarcodeHelper;

	/**
	 * Obtained in onCreate and used to start and end the analytics activity in onResume and
	 * onPause.
	 */
	private EngagementAgent mEngagementAgent;
	/**
	 * The single progress dialog tracked by showProgress and hideProgress.
	 */
	private ProgressDialog mdialog;
	/**
	 * Root view returned by onCreateView; findViewById and getMainLayout read it.
	 */
	private View contentView_;
	private boolean isMenuOpened = false;
	/**
	 * Set when a container fragment's view is created while the menu is open; afterSetContentView
	 * has not run for that view.
	 */
	private boolean isWaitingMenuClosed;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Uses a view from the superclass if it makes one; otherwise inflates getMainLayoutId
		// without attaching it, since the fragment manager adds the returned view itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		Analytics.getInstance(getContext()).setScreenName("");
		if(contentView_ == null){
			contentView_ = inflater.inflate(getMainLayoutId(), container, false);
		}
	
		// Registered here and unregistered in onDestroyView, so bus events reach the fragment only
		// while its view exists.
		DataManager.getBus().register(this);
		
        ((URActivity)getActivity()).activityComponent().inject(this);
            
        // Locale settings are applied again each time a view is created.
        LocaleUtils.updateConfig(getActivity().getApplication(), getResources().getConfiguration());
        
        if (this instanceof URContainerFragment && isMenuOpened) { 
        	isWaitingMenuClosed = true;
        }
 
        return contentView_;
	}
	
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
    	// Non-container fragments always get afterSetContentView here; container fragments get it
    	// only when the menu is not open.
    	if ( !(this instanceof URContainerFragment) || !isMenuOpened)
    		afterSetContentView();
    }

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		// Hides the shared activity loader so it does not outlast this view.
		removeLoader();
		
		DataManager.getBus().unregister(this);
	}
	
	public View getMainLayout() 
	{
		return contentView_;
	}
	
	/**
	 * Searches only under this fragment's own root, not the activity; returns null before
	 * onCreateView has run.
	 */
	public View findViewById(int id)
	{
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}
	
	@Deprecated
	public Centre getCentre() 
	{
		return Centre.getInstance();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Starts an analytics activity for as long as the fragment is resumed; endActivity in
		// onPause closes it.
		mEngagementAgent.startActivity(getActivity(), getAnalyticsActivityName(), getAnalyticsActivityExtra());
	}

	@Override
	public void onPause() {
		super.onPause();
		
		mEngagementAgent.endActivity();
	}
	
	// stop receive broadcast about cache sync
	@Override
	public void onStop()
	{
		super.onStop();
		// Pager fragments keep the activity's download listener; other fragments remove it on
		// stop. The cache is saved on each stop regardless.
		if (! (this instanceof PagerFragment))
			URCache.removeDownloadListener(getActivity());
		
		URCache.saveCache();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		// detect language change
		LocaleUtils.updateConfig(getActivity().getApplication(), newConfig);
	}
	
	
	protected void showErrorView()
	{
		if(getActivity() != null)
		{
			((URActivity)getActivity()).showErrorView();		
		}
	}
	protected void hideErrorView()
	{
		if(getActivity() != null)
		{
			if(getActivity() instanceof ContainerActivity){
				((ContainerActivity) getActivity()).hideErrorView();
			}
			else if(getActivity()instanceof LoyaltyActivity){
				((LoyaltyActivity) getActivity()).hideErrorView();
			}
		}
	}

	protected abstract void afterSetContentView();

	// ***************************.../
	// Loader commons methods
	
	
	public void showLoader()
	{	
		// The loader lives in the activity layout and is shared by all fragments; this expects
		// that layout to contain R.id.loader.
		if(getActivity() != null)
		{
			ProgressBar loader = (ProgressBar) getActivity().findViewById(R.id.loader);
			loader.setVisibility(View.VISIBLE);
		}
	}
	
	public void removeLoader()
	{	
		if(getActivity() != null)
		{
			ProgressBar loader = (ProgressBar) getActivity().findViewById(R.id.loader);
			if (loader != null && loader.getVisibility() == View.VISIBLE)
			{
				loader.setVisibility(View.GONE);
			}
		}
	}
	
	// *****************************.../	
	
	// *********************************** //
	// Back button override management
	
	public boolean	overrideBackPressed()
	{
		return false;
	}
	
	
	
	/*****       Handle ANIMATION Events            ******/
	
	
	protected  void onAnimationStarted()
	{

	}

	protected  void onAnimationEnded()
	{
		
	}

	protected  void onAnimationRepeated()
	{


		
	}

	@Override
	public Animation onCreateAnimation(int transit,boolean enter, int nextAnim)
	{


		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		if(anim == null && nextAnim != 0){

			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

		}

		if(anim != null)
		{
			anim.setAnimationListener(new Animation.AnimationListener() 
			{

				@Override
				public void onAnimationStart(Animation animation) 
				{
					onAnimationStarted();
				}

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					onAnimationEnded();
				}

				@Override
				public void onAnimationRepeat(Animation animation) 
				{
					onAnimationRepeated();
				}
			});
		}

		return anim;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The agent is taken for the host activity here, before onResume first uses it.
		mEngagementAgent = EngagementAgent.getInstance(getActivity());
	}
	
	// run on UI thread with fragment/activity integrity validation
	public final void runOnUiThread(Runnable action)
	{
		// Drops the action when the fragment is detached, and logs rather than throws if posting
		// or running it fails.
		if(getActivity() != null && isAdded())
		{
            try {
            	getActivity().runOnUiThread(action);
            } catch (Exception e) {
                LOGGER.e("runOnUiThread error ", e);
            }
		}
	}
 
	@Deprecated
	protected String getAnalyticsActivityName() {
		return EngagementAgentUtils.buildEngagementActivityName(this.getClass());
	}

	/** Simple class name without the trailing "Fragment".
	 * @return -
     */
	protected String getAnalyticsFragmentName() {

		// For example, HomeFragment becomes Home, while a class named just Fragment stays Fragment
		// because of the length check.
		String classname = this.getClass().getSimpleName();

		String fragment = "Fragment";

		// sans le mot Fragment à la fin
		if (classname.endsWith(fragment) && classname.length() > fragment.length()) {
			classname = classname.substring(0, classname.length() - fragment.length());
		}

		return classname;

	}

	/**
	 * The three screen hooks return null by default; subclasses override them to describe their
	 * screen.
	 */
	protected String getFirebaseScreenName()
	{
		return null;
	}
	
	protected String getFirebaseScreenType()
	{
		return null;
	}
	
	protected Bundle getFirebaseScreenParams()
	{
		return null;
	}

	protected Bundle getAnalyticsActivityExtra() 
	{
		return AnalyticsLocationProvider.getInstance().getGeolocBundle();
	}
	
	public void showProgress()
	{
		// Each call makes a new dialog and keeps only the latest, so any previous one is
		// dismissed first.
		hideProgress();
		mdialog = new ProgressDialog(getActivity());
		mdialog.setMessage(getActivity().getResources().getString(R.string.label_waiting));
		
		mdialog.setCancelable(false);
		mdialog.show();
	}
	
	public void hideProgress()
	{
		// With no dialog shown yet, this does nothing.
		if(mdialog != null) mdialog.dismiss();
	}
	
	public void showWebServiceError(int errorCode, DialogInterface.OnClickListener listener)
	{
		// Any progress dialog is closed first so it does not cover the error dialog.
		hideProgress();
		
		if(getActivity() != null)
		{

			Analytics.getInstance(getContext()).error();

			String message = "";

			// Codes map to fixed messages: one group shares the technical-issue text, three codes
			// get specific account messages, and any other code shows the generic unavailable text
			// with the code appended. For example, showWebServiceError() passes 500, which matches
			// no case, so the generic message ends with 500.
			switch (errorCode) {
				case 500014 :
				case 500031 :
				case 500000 :
				case 500026 :
				case 500001 :
				case 500033 :
				case 500034 :
				case 500002 :
				case 504002 :
				case 500003 :
				case 504001 :
				case 500023 :
				case 500028 :
					message = getString(R.string.gigya_error_technical_issue);
					break;
				case 403047 :
					message = getString(R.string.gigya_error_email_already_exists);
					break;
				case 403042 :
					message = getString(R.string.gigya_error_login_incorrect);
					break;
				case 403043 :
					message = getString(R.string.gigya_error_email_does_not_exist);
					break;
				default :
					message = getString(R.string.label_error_service_unavailable) + "\n" + getString(R.string.prehome_webservice_error_code, errorCode);
					break;

			}


			// Not cancelable, so OK is the only way out; with a null listener OK simply closes the
			// dialog.
			new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.prehome_webservice_error_title))
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", listener ).show();
		}
	}
	
	public void showWebServiceError(int errorCode)
	{
		showWebServiceError(errorCode, null);
	}
	
	public void showWebServiceError()
	{
		showWebServiceError(500);
	}
	
	/**
	 * Removes this fragment through the host's support fragment manager; commit is asynchronous,
	 * so the removal happens later, and the fragment must be attached when this is called.
	 */
	protected void finish()
	{
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
}
