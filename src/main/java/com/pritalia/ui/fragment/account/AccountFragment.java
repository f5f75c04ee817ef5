/*
 * Builds the account screen: a two-page pager (loyalty card, then settings) under a tab bar whose
 * tabs show only icons, with the selected tab's icon fully opaque and the others dimmed. Once the
 * layout exists, it binds the views, loads the profile picture if a user is connected, and turns
 * the host ContainerActivity's toolbar into a transparent overlay with the mall title hidden.
 * onResume fills in the user's name and clears the navigation icon. onDestroyView undoes the
 * toolbar changes.
 */
package com.pritalia.ui.fragment.account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AccountFragment extends URContainerFragment {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(AccountFragment.class);


	@BindView(R.id.tabLayout)
	TabLayout tabLayout;

	@BindView(R.id.view_pager)
	ViewPager viewPager;

	@BindView(R.id.header_background)
	ImageView headerBackground;

	@BindView(R.id.header_picture_placeholder)
	ImageView placeholder;

	@BindView(R.id.header_picture)
	CircleImageView headerPicture;

	@BindView(R.id.header_name)
	TextView headerName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected void afterSetContentView() {

		View v = getMainLayout();
		// Every @BindView field below is null until this bind runs on the inflated main layout, so
		// it must come before any view use.
		ButterKnife.bind(this, v);

		ArrayList<PagerFragment> pagerFragments = new ArrayList<>();
		pagerFragments.add(new AccountCardFragment());
		pagerFragments.add(new AccountSettingsFragment());
		// The pages are nested inside this fragment, so they use the child fragment manager. Their
		// order in the list fixes tab indexes 0 and 1 used below.
		viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), pagerFragments, getActivity()));
		tabLayout.setupWithViewPager(viewPager);

		final Drawable icon_card = getResources().getDrawable(R.drawable.ico_loyalty_card_profile);
		final Drawable icon_settings = getResources().getDrawable(R.drawable.ico_profil_settings);
		// mutate() gives each drawable its own state, so changing its alpha does not change other
		// uses of the same resource. 102 of 255 is 40 % opacity. The card tab starts opaque
		// because page 0 is selected first.
		icon_card.mutate().setAlpha(255);
		icon_settings.mutate().setAlpha(102);

		// getTabAt works only because setupWithViewPager made one tab per page. The text is
		// cleared so only the icon shows, and the content description still labels the tab.
		TabLayout.Tab tabCard = tabLayout.getTabAt(0).setIcon(icon_card);
		tabCard.setContentDescription("tabCard");
		tabCard.setText("");

		TabLayout.Tab tabOptions = tabLayout.getTabAt(1).setIcon(icon_settings);
		tabOptions.setContentDescription("tabOptions");
		tabOptions.setText("");

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The listener changes the alpha of the tab's own mutated icon, keeping the
				// 255/102 scheme set above as the selection moves.
				tab.getIcon().setAlpha(255);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				tab.getIcon().setAlpha(102);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		if (ContainerActivity.isUserConnected()) {
			ImageUtils.loadProfilePicture(getContext(), headerBackground, headerPicture, placeholder);
		}

		/**
		 * Toolbar
		 */
		if (getActivity() instanceof ContainerActivity) {
			((ContainerActivity) getActivity()).setToolbarOverlay();
			((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
			((ContainerActivity) getActivity()).setToolbarTransparency(0);
			((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.GONE);
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account;
	}

	@Override
	public void onResume() {
		super.onResume();
		((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(null);

		// Set on each resume, so a name changed while this screen was hidden shows when it
		// returns.
		if (ContainerActivity.isUserConnected()) {
			headerName.setText(ContainerActivity.getUser().getFullName());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		/**
		 * Toolbar
		 */
		if (getActivity() instanceof ContainerActivity) {
			((ContainerActivity) getActivity()).restoreToolBar();
			((ContainerActivity) getActivity()).removeToolbarOverlay();
			((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
			((ContainerActivity) getActivity()).setToolbarTransparency(255);
			((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.VISIBLE);
			// onResume cleared the navigation icon. If nothing has set it again, the profile icon
			// is put back.
			if (((ContainerActivity) getActivity()).getToolbar().getNavigationIcon() == null) {
				((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.ico_profile);
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the search action in the menu that the host inflates.
		menu.findItem(R.id.actionbar_search).setVisible(false);
	}

}
