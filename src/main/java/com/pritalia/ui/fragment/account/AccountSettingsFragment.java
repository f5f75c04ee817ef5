/*
 * Shows the settings page of the account pager as a list of header rows and tappable rows, and
 * runs the action of the tapped row. The rows are built once after the layout is inflated. Which
 * rows appear depends on the gigyaManager login source, the centre config flags and the build
 * type. A click is matched by the row's displayed text against the same string resources used to
 * build the rows. Actions open LoyaltyActivity with an edit type, swap in another fragment in
 * ContainerActivity, offer email or messaging, or, after a confirmation dialog, log out or delete
 * the account. Logout and delete both clear the stored user and preferences and restart
 * ContainerActivity.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.instaply.InstaplyFragment;
import com.pritalia.ui.utils.AppInfosUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Subscriber;

/**
 * 
 * Fragment that display account settings
 *
 */
public class AccountSettingsFragment extends PagerFragment{

	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(AccountSettingsFragment.class);
	
	/**
	 * Set in afterSetContentView; logout and account deletion use it to sign the user out.
	 */
	private GigyaManager gigyaManager;
	
	/**
	 * Adapter
	 */
	private AccountSettingsAdapter adapter;
	
	/**
	 * Account settings listview
	 */
	@BindView(R.id.settingsList)
	ListView listView;
	
	
	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.bind(this,view);

		// Makes the mall title visible; AccountFragment hides it on its own side.
		if (getActivity() instanceof ContainerActivity) {
			((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.VISIBLE);
		}

		gigyaManager = GigyaManager.getInstance(getActivity());
	
		List<AccountSettingsRowBean> list = new ArrayList<>();
		
		/**
		 * Profile header
		 */
		list.add(new AccountSettingsRowBean(0, getString(R.string.profile_header)));
		// Type 0 rows carry only a title and act as section headers. Type 1 rows also carry a
		// content description and are the tappable entries.
		list.add(new AccountSettingsRowBean(1, getString(R.string.profile_edit_details), getString(R.string.content_description_edit_profile)));
		list.add(new AccountSettingsRowBean(1, getString(R.string.profile_edit_contacts), getString(R.string.content_description_edit_contacts)));


		// Exactly one of the newsletter row or the password row is shown: newsletter when
		// isFromSite() is false, password when it is true.
		if (!GigyaManager.getInstance(getActivity()).isFromSite()){
			list.add(new AccountSettingsRowBean(1, getString(R.string.profile_edit_newsletter), getString(R.string.content_description_edit_newsletter)));
		}else{
			list.add(new AccountSettingsRowBean(1, getString(R.string.profile_edit_password), getString(R.string.content_description_edit_password)));
		}
		
		/**
		 * Optional : License plate
		 */
		if (Centre.getInstance().getConfig().getHasCarPlateField()) {
			// Added only when the centre config enables the car plate field. The company row below
			// likewise depends on its own config flag.
			list.add(new AccountSettingsRowBean(1, getString(R.string.profile_edit_licenseplate), getString(R.string.content_description_edit_licenseplate)));
		}
		/**
		 * Optional : Company
		 */
		if (Centre.getInstance().getConfig().getFidXebiaVip()) {
			list.add(new AccountSettingsRowBean(1, getString(R.string.profile_edit_company), getString(R.string.content_description_edit_company)));
		}

		list.add(new AccountSettingsRowBean(0, getString(R.string.profile_parameters_header)));


		// The location setting row exists only in DEV, PO and RECETTE builds. In any other build
		// type its click branch is never reached.
		if(BuildConfig.BUILD_TYPE.equals(Const.BuildType.DEV.toString()) || BuildConfig.BUILD_TYPE.equals(Const.BuildType.PO.toString())|| BuildConfig.BUILD_TYPE.equals(Const.BuildType.RECETTE.toString())) {
			list.add(new AccountSettingsRowBean(1, getString(R.string.profile_location_setting), getString(R.string.content_description_edit_localisation)));
		}

		list.add(new AccountSettingsRowBean(1, getString(R.string.profile_how_to_contact_me), getString(R.string.content_description_edit_contact_option)));


		list.add(new AccountSettingsRowBean(0, getString(R.string.application_header)));
		list.add(new AccountSettingsRowBean(1, getString(R.string.about_questions), getString(R.string.content_description_questions)));

		list.add(new AccountSettingsRowBean(0,  getString(R.string.logout_header)));
		list.add(new AccountSettingsRowBean(1,  getString(R.string.label_logout), getString(R.string.content_description_log_out)));
		list.add(new AccountSettingsRowBean(1, getString(R.string.profile_delete_account), getString(R.string.content_description_delete_account)));


		// Click positions index straight into this list, header rows included.
		adapter = new AccountSettingsAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// A header row also reaches launchSettingsAction. It matches no branch, and does
				// nothing, as long as its text differs from every row label.
				launchSettingsAction(position, view);
			}
		});
	}
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account_settings;
	}
	
	@Override
	public String getTitle(Context context) {
		return getString(R.string.profile_settings);
	}
	
	
	/**
	 * Run the action matching the clicked settings row
	 * @param view clicked
	 */
	private void launchSettingsAction(int position, View view) {
		// Dispatch compares the row's name with each label string in turn. If two rows shared the
		// same text, the first matching branch would always win.
		AccountSettingsRowBean item = (AccountSettingsRowBean)adapter.getItem(position);
		if(item.getName().equals(getString(R.string.profile_edit_details))) {
			Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
			// prehomeReason tells LoyaltyActivity to open an edit flow, and TYPE picks the form.
			// The five branches below differ only in the Type passed.
			intent.putExtra("prehomeReason", "loyaltyEdit");
			intent.putExtra("TYPE", EditProfileFragment.Type.DETAILS.getName());
			startActivity(intent);
			// Called right after startActivity so the new activity slides in instead of using the
			// default transition.
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(item.getName().equals(getString(R.string.profile_edit_contacts))) {
			Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
			intent.putExtra("prehomeReason", "loyaltyEdit");
			intent.putExtra("TYPE", EditProfileFragment.Type.CONTACTS.getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(item.getName().equals(getString(R.string.profile_edit_password))) {
			Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
			intent.putExtra("prehomeReason", "loyaltyEdit");
			intent.putExtra("TYPE", EditProfileFragment.Type.PASSWORD.getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(item.getName().equals(getString(R.string.profile_edit_newsletter))) {
			Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
			intent.putExtra("prehomeReason", "loyaltyEdit");
			intent.putExtra("TYPE", EditProfileFragment.Type.NEWSLETTER.getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(item.getName().equals(getString(R.string.profile_edit_licenseplate))) {
			Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
			intent.putExtra("prehomeReason", "loyaltyEdit");
			intent.putExtra("TYPE", EditProfileFragment.Type.LICENSE_PLATE.getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}else if(item.getName().equals(getString(R.string.profile_edit_company))) {
			Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
			intent.putExtra("prehomeReason", "loyaltyEdit");
			intent.putExtra("TYPE", EditProfileFragment.Type.COMPANY.getName());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		else if(item.getName().equals(getString(R.string.profile_location_setting))) {
			((ContainerActivity) getActivity()).changeMainFragment(new LocalisationSettingsFragment(), true, true);
		}
		else if(item.getName().equals(getString(R.string.profile_how_to_contact_me))) {
			((ContainerActivity) getActivity()).changeMainFragment(new ContactOptionsFragment(), true, true);
		}
		else if(item.getName().equals(getString(R.string.about_questions))){
			askQuestion(view);
		}
		else if (item.getName().equals(getString(R.string.label_logout))) {
			disconnectUser();
		}
		else if (item.getName().equals(getString(R.string.profile_delete_account))) {
			deleteUser();
		}
	}

	/**
	 * On disconnect user
	 * Remove user info from shared pref
	 */
	private void disconnectUser() {
		/**
		 * Show dialog
		 */
		AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
		// Nothing is changed until the positive button is pressed.
		newDialog.setTitle(getString(R.string.label_logout));
		newDialog.setMessage(getString(R.string.profile_logout_confirmation));
		newDialog.setPositiveButton(getString(R.string.label_yes), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final User user = ContainerActivity.getUser();

				// Logged before the user is cleared, because it reads the customer id and email.
				mServiceProxy.sendLogs("LOGOUT", "User logout", user.getCustomerId(), user.getEmail());

				user.setPushId("0");
				/**
				 * Patch user to remove the push token (set pushId to 0)
				 */
				mDataManager.patchCustomer(ContainerActivity.getToken(), user).subscribe(new Subscriber<OrchestratorResponse<User>>() {
					// The patch is not awaited: the local logout below runs at once, and its
					// outcome only reaches the logs.
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(final Throwable e) {
						logger.e("Technical error on patchCustomer (remove pushId)", e);
						mServiceProxy.sendTechnicalErrorLogs("patchCustomer", user.getEmail(), "LOGOUT");
					}

					@Override
					public void onNext(final OrchestratorResponse<User> userOrchestratorResponse) {
						// A non-200 status is only reported. The user is already logged out
						// locally.
						if (userOrchestratorResponse.getStatus() != 200) {
							mServiceProxy.sendOrchestratorLogs(userOrchestratorResponse, user.getEmail(), "LOGOUT");
						}
					}
				});

				//remove user from home
				ContainerActivity.setUser(null);

				//logout gigya
                gigyaManager.logout();

				//remove shared pref
				getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).
						edit().
						remove("com.pritalia.fidelite.SHARED_PREF_USER").
						remove("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION").apply();

				// The relaunched ContainerActivity starts with no user, since setUser(null) and
				// the preference removal ran first.
				final Intent intent = new Intent(getActivity(), ContainerActivity.class);
				startActivity(intent);
				getActivity().finish(); //remove from history
			}
		});
		newDialog.setNegativeButton(getString(R.string.label_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog and leaves the session as it is.
						dialog.cancel();
					}
				});
		newDialog.show();
	}
	
	/**
	 * Delete current user
	 */
	private void deleteUser() {
		
		AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
		newDialog.setTitle(getString(R.string.profile_delete_account));
		newDialog.setMessage(getString(R.string.profile_settings_delete_account_confirmation));
		newDialog.setPositiveButton(getString(R.string.label_yes), 
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {

					final User user = ContainerActivity.getUser();
					// Logged before the request, while the user data is still at hand.
					mServiceProxy.sendLogs("DELETE", "User deleted", user.getCustomerId(), user.getEmail());

					/**
					 * Show loader
					 */
					showLoader();

						// The local session is cleared only in onNext, so if the request fails the
						// user stays signed in and sees an error.
						mDataManager.deleteCustomer(ContainerActivity.getUser().getCustomerId(),
								ContainerActivity.getToken()).subscribe(new Subscriber<OrchestratorResponse<Void>>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(final Throwable e) {

								logger.e("Error delete customer");
								// The loader is removed on failure too, so the screen is not left
								// blocked.
								removeLoader();

								Analytics.getInstance(getContext()).error();
								Toast.makeText(getActivity(), R.string.share_error, Toast.LENGTH_LONG).show();

								mServiceProxy.sendTechnicalErrorLogs("deleteCustomer", user.getEmail(), "DELETE");
							}

							@Override
							public void onNext(final OrchestratorResponse<Void> voidOrchestratorResponse) {
								// Even with a non-200 status the code below still clears the user
								// and restarts. The app is signed out locally whether or not the
								// server accepted the deletion.
								if (voidOrchestratorResponse.getStatus() != 200) {
									mServiceProxy.sendOrchestratorLogs(voidOrchestratorResponse, user.getEmail(), "DELETE");
								} else {
									logger.d("Customer deleted successfully");
								}
								//removeUser from home
								ContainerActivity.setUser(null);

								//remove user from share pref
								getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).
										edit().
										remove("com.pritalia.fidelite.SHARED_PREF_USER").
										remove("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION").apply();

								// Signing out here, after the preferences are removed, mirrors
								// disconnectUser's cleanup, just in a different order.
								gigyaManager.logout();

								// Removed before the activity is finished.
								removeLoader();
								//disconnect user
								final Intent intent = new Intent(getActivity(), ContainerActivity.class);
								startActivity(intent);
								getActivity().finish(); //remove from history

							}
						});
				}
			});
		newDialog.setNegativeButton(getString(R.string.label_no),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		newDialog.show();
	}	
	
	
	/**
	 * Launch email app to ask a question contact
	 * @param view clicked
	 */
	private void askQuestion(View view) {
		
		/**
		 * Check if an Instaply business ID is configured
		 */
		if (StringUtils.isNotEmpty(Centre.getInstance().getConfig().getInstaplyBusinessid())) {
			/**
			 * Show dialog if two choice
			 */
			String[] questionOptions = {getString(R.string.about_questions_send_email), getString(R.string.about_questions_send_message)};
			// Offered only when a business id is configured. Item index 0 sends email and index 1
			// opens InstaplyFragment, following the order of questionOptions.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.about_questions).setItems(questionOptions, new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			        	   switch (which) {
			        	   case 0:
			        		   sendEmail();
			        		   break;
			        	   case 1: //instaply
			        		   ((ContainerActivity) getActivity()).changeMainFragment(new InstaplyFragment(), true, true);
			        		   break;
			        	   }
			           }
			    });
			AlertDialog dialog = builder.create();
			// Tapping outside dismisses the choice without taking any action.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else {
			// With no business id configured, email is the only option and opens directly.
			sendEmail();
		}
	}
	
	/**
	 * Open email application
	 */
	private void sendEmail() {
		// If the centre has no email address, nothing happens and no message is shown.
		if (StringUtils.isNotEmpty(Centre.getInstance().getInfos().getEmail())) {
			Intent send = new Intent(Intent.ACTION_SENDTO);
			// Uri.encode keeps special characters in the address from breaking the URI.
			// ACTION_SENDTO with a mailto URI targets email apps.
			String uriText = "mailto:" + Uri.encode(Centre.getInstance().getInfos().getEmail());
			Uri uri = Uri.parse(uriText);
			send.setData(uri);

			// The body opens with two blank lines for the user's message, followed by the app
			// information.
			String text = "";
			text += "\n\n";
			
			LinkedHashMap<String, Integer> infos = AppInfosUtils.getApplicationInfos(getActivity());
			for (String libelle : infos.keySet()) {
				// An entry whose value is 0 gets a separator line before it, and LinkedHashMap
				// keeps insertion order. For example, {A:0, b:1, C:0} gives a separator, A, b, a
				// separator, C, then the closing separator.
				if (infos.get(libelle) == 0) {
					text += "------------------------------- \n";
				}
				text += libelle + "\n";
			}
			text += "------------------------------- \n";
			
			send.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser lets the user pick which email app to use.
			startActivity(Intent.createChooser(send, getString(R.string.about_questions_send_email)));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu below is never called and the settings action would
		// stay visible.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logged on each resume, so every return to this page counts as a screen view.
		Analytics.getInstance(getContext()).screenView("my_account/settings", "account");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Restores the host toolbar and shows the mall title again when this page's view goes
		// away.
		if (getActivity() instanceof ContainerActivity) {
			((ContainerActivity) getActivity()).restoreToolBar();
			((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.VISIBLE);
		}

	}


	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the settings action while this page is showing.
		menu.findItem(R.id.actionbar_settings).setVisible(false);
	}
}
