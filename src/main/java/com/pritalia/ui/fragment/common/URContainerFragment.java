/*
 * Base for fragments hosted in the container activity. It takes the action-bar title from the
 * activity's current menu label and sends error and loader display to the activity. It also drives
 * overlay views that live in the activity's layout rather than the fragment's own. The login
 * incitation overlay is built from a list of page beans fed into a ViewPager; its buttons hide the
 * overlay and then report to an optional callback, and the incitation type picks which controls
 * appear. The activity's notification banner is filled by showNotif, cleared on creation if still
 * visible, and given a NotifSwiper for swipes. Transition animations forward their events to
 * overridable hooks.
 */
package com.pritalia.ui.fragment.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.LoginIncitationCallback;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.utils.NotifSwiper;
import com.pritalia.ui.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses still implement afterSetContentView and getMainLayoutId from the base fragment; this
 * layer adds the container-specific behaviour.
 */
public abstract class URContainerFragment extends URFragment 
{
	

	/**
	 * Read from the "fromMenu" argument in onCreate; stays false when the fragment has no
	 * arguments bundle or the key is absent, since Bundle.getBoolean defaults to false.
	 */
	protected boolean mFromMenu = false;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Runs before this fragment has a view, so a banner still visible in the activity from the
		// previous screen is cleared as this one is created.
		if(hasNotif())
		{
			hideNotif();
		}

		if(getArguments() != null)
		{
			mFromMenu = getArguments().getBoolean("fromMenu");
		}


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

	}


	@Override
	public void onResume() 
	{
		super.onResume();
		
		 
		// Re-applied on each resume so that returning to this fragment restores its title;
		// subclasses can override getTitle to supply their own.
		setTitle(getTitle(getActivity()));
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Clears any activity-level error view when leaving, so it does not stay over the next
		// screen.
		hideErrorView();
	}

	

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();


	}

	

	/**
	 * Returns the container activity's current menu label, or the empty string when the fragment
	 * is detached, the host is not a ContainerActivity, or no label is set. The ctx argument is
	 * not read here.
	 */
	public String getTitle(Context ctx)
	{


		if(this.getActivity() != null && this.getActivity() instanceof ContainerActivity)
		{
			ContainerActivity containerActivity = (ContainerActivity) getActivity();

			if(containerActivity.getCurrentMenuLabel() != null)
			{
				return containerActivity.getCurrentMenuLabel();
			}

		}

		return "";
	}

	/**
	 * Skipped for PagerFragment instances; any other fragment casts its host to URActivity, so
	 * this must only run while attached to a URActivity.
	 */
	protected void setTitle(String title)
	{
		if(!(this instanceof PagerFragment)){

			URActivity act = (URActivity)getActivity();
			act.setActionBarTitle(title);
		}
	}



	/**
	 * Acts only inside a ContainerActivity, and removes the loader first so the spinner does not
	 * stay on screen over the error view.
	 */
	@Override
	protected void showErrorView()
	{
		if(this.getActivity() != null && this.getActivity() instanceof ContainerActivity)
		{

			removeLoader();

			ContainerActivity containerActivity = (ContainerActivity) getActivity();
			containerActivity.showErrorView();		
		}
	}
	@Override
	protected void hideErrorView()
	{
		if(this.getActivity() != null && this.getActivity() instanceof ContainerActivity)
		{
			((ContainerActivity) getActivity()).hideErrorView();
		}
	}
















	// *********************************** //
	// Back button override management

	@Override
	public boolean	overrideBackPressed()
	{
		// Default: back presses are not intercepted; subclasses override to take them over.
		return false;
	}



	/*****       Handle ANIMATION Events            ******/


	@Override
	protected  void onAnimationStarted()
	{

	}

	@Override
	protected  void onAnimationEnded()
	{

	}

	@Override
	protected  void onAnimationRepeated()
	{



	}

	/**
	 * When the superclass gives no animation but a transition resource id was passed, the
	 * animation is loaded from that id so the listener can still be attached. With nextAnim 0 and
	 * nothing from the superclass, null is returned and the hooks never fire.
	 */
	@Override
	public Animation onCreateAnimation(int transit,boolean enter, int nextAnim)
	{
		 

		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		if(anim == null && nextAnim != 0){

			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

		}

		if(anim != null)
		{
			// Bridges the animation lifecycle to the three hooks, which are empty here and meant
			// for subclasses.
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
    public void onStart() 
    {
        super.onStart();
    }


	@Override
	protected String getAnalyticsActivityName() 
	{
		// Built from the concrete subclass, so each screen reports under its own class name.
		return EngagementAgentUtils.buildEngagementActivityName(this.getClass());

	}

	@Override
	protected Bundle getAnalyticsActivityExtra() 
	{
		// Analytics extras are the current location bundle from the shared provider.
		return AnalyticsLocationProvider.getInstance().getGeolocBundle();
	}






	/**
	 * Delegates to the user held statically by ContainerActivity.
	 */
	public User getUtilisateur()
	{
		return ContainerActivity.getUser();
	}



	/**
	 * Same as the three-argument form with no callback: register and login still open
	 * LoyaltyActivity, but nothing is reported back.
	 */
	public void showLoginIncitation(final List<LoginIncitationPageBean> pages, int incitationType)
	{
		showLoginIncitation(pages, incitationType, null);
	}

	/**
	 * Slides the activity's login_incitation overlay in over a blurred background, fills its pager
	 * with one page per bean, and wires the close, later, register, login and OK buttons. An
	 * incitationType of 1 to 4 selects which controls show; any other value leaves their
	 * visibility as the layout or an earlier call left it.
	 */
	public void showLoginIncitation(final List<LoginIncitationPageBean> pages, int incitationType, final LoginIncitationCallback callback)
	{

		final Animation toTop = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
		// Keeps the overlay at its slid-in position after the animation ends instead of snapping
		// back.
		toTop.setFillAfter(true);


		FrameLayout loginIncitationLayout = (FrameLayout)getActivity().findViewById(R.id.login_incitation);
		loginIncitationLayout.setOnClickListener(null);

		((ContainerActivity)getActivity()).setBlurredBackground(loginIncitationLayout);

		loginIncitationLayout.setVisibility(View.VISIBLE);
		loginIncitationLayout.startAnimation(toTop);

		final ViewPager pager = (ViewPager)getActivity().findViewById(R.id.login_incitation_pager);
		// Pages are built on demand from the bean at each position; an empty list gives zero
		// pages.
		final PagerAdapter pagerAdapter = new PagerAdapter()
		{


			@Override
			public int getCount()
			{
				return pages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// Inflated without a parent and added to the container explicitly below; the
				// returned view itself is the page key, which isViewFromObject compares by
				// identity.
				View mpage = getActivity().getLayoutInflater().inflate(R.layout.login_incitation_page, null);
				ImageView mimage = (ImageView) mpage.findViewById(R.id.login_incitation_image);
				TextView mtitle = (TextView) mpage.findViewById(R.id.login_incitation_title);
				TextView msubtitle = (TextView) mpage.findViewById(R.id.login_incitation_subtitle);

				final LoginIncitationPageBean page = pages.get(position);
				mimage.setImageResource(page.getImageResource());
				mtitle.setText(page.getTitle());
				msubtitle.setText(page.getSubtitle());

				container.addView(mpage);

				return mpage;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) 
			{
				return view == object;
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object)
			{
				super.setPrimaryItem(container, position, object);
				// These two views are looked up in the activity and shared by every page, so they
				// follow the page currently shown rather than the last page built.
				ImageView mbackground = (ImageView) getActivity().findViewById(R.id.background_image);
				LinearLayout mlayer = (LinearLayout) getActivity().findViewById(R.id.layer);
				final LoginIncitationPageBean page = pages.get(position);

				// A page with a background drawable shows it with a transparent layer (color 0);
				// otherwise the background image is cleared and the layer turns black.
				if (page.getBackgroundImage() != null) {
					mbackground.setImageDrawable(page.getBackgroundImage());
				 	mlayer.setBackgroundColor(0);
				} else {
					mbackground.setImageDrawable(null);
					mlayer.setBackgroundColor(getResources().getColor(R.color.BLACK));
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) 
			{
				// Removes the same view that instantiateItem returned as the key.
				container.removeView((View)object);
			}			
		};

		pager.setAdapter(pagerAdapter);



		///////////////// Show pager indicators circles

		if (pages.size() > 1)
		{

			// The circles are attached only for two or more pages; with a single page the
			// indicator is never bound to this pager.
			CirclePageIndicator circles = (CirclePageIndicator)getActivity().findViewById(R.id.login_incitation_circles);
			circles.setViewPager(pager);

		}





		// Widgets
		ImageView close = (ImageView) getActivity().findViewById(R.id.login_incitation_close);
		Button okButton = (Button) getActivity().findViewById(R.id.login_incitation_ok_button);

		LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.login_incitation_footer);
		LinearLayout prehomeActionsLayout = (LinearLayout) getActivity().findViewById(R.id.login_incitation_prehome_actions);

		Button registerButton = (Button) getActivity().findViewById(R.id.login_incitation_register_button);
		Button loginButton = (Button) getActivity().findViewById(R.id.login_incitation_login_button);
		TextView laterButton = (TextView) getActivity().findViewById(R.id.login_incitation_later_button);

		LinearLayout layer = (LinearLayout) getActivity().findViewById(R.id.layer);
		LinearLayout smartSelfie = (LinearLayout) getActivity().findViewById(R.id.login_incitation_smart_selfie);

		// Close and later both hide the overlay and report onCancel. Register and login open
		// LoyaltyActivity, hide the overlay, then report to the callback. Each handler checks the
		// callback for null.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideLoginIncitation();
				if (callback != null)
					callback.onCancel();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defers to delegateAction, which is empty here and is overridden by subclasses
				// that use the OK button.
				delegateAction();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras tell LoyaltyActivity which flow to open; the activity is started
				// before the overlay slides away.
				Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
				intent.putExtra("prehomeReason", "prehomeRegister");
				intent.putExtra("ORIGIN", "fromInstaply");
				startActivity(intent);
				hideLoginIncitation();
				if (callback != null)
					callback.onRegister();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
				intent.putExtra("prehomeReason", "prehomeLogin");
				intent.putExtra("ORIGIN", "fromDiscover");
				startActivity(intent);
				hideLoginIncitation();
				if (callback != null)
					callback.onLogin();
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideLoginIncitation();
				if (callback != null)
					callback.onCancel();
			}
		});

		// Types 1, 2 and 4 show the register/login actions with a close button, and only type 1
		// also shows the footer. Type 3 shows only the OK button. Type 4 swaps the layer for the
		// smart selfie view.
		switch (incitationType) {
			case 1:
				layer.setVisibility(View.VISIBLE);
				smartSelfie.setVisibility(View.GONE);

				okButton.setVisibility(View.GONE);
				close.setVisibility(View.VISIBLE);
				footer.setVisibility(View.VISIBLE);
				prehomeActionsLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				layer.setVisibility(View.VISIBLE);
				smartSelfie.setVisibility(View.GONE);

				okButton.setVisibility(View.GONE);
				close.setVisibility(View.VISIBLE);
				footer.setVisibility(View.GONE);
				prehomeActionsLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				layer.setVisibility(View.VISIBLE);
				smartSelfie.setVisibility(View.GONE);

				okButton.setVisibility(View.VISIBLE);
				// Type 3 hides the close button; the other types set it back to visible.
				close.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				prehomeActionsLayout.setVisibility(View.GONE);
				break;
			case 4:
				layer.setVisibility(View.GONE);
				smartSelfie.setVisibility(View.VISIBLE);

				okButton.setVisibility(View.GONE);
				close.setVisibility(View.VISIBLE);
				footer.setVisibility(View.GONE);
				prehomeActionsLayout.setVisibility(View.VISIBLE);
				break;
		}
	}


	

	/**
	 * Detaches the close listener at once so a second tap during the slide-out cannot hide the
	 * overlay and report onCancel again, then animates the overlay down. Does nothing when the
	 * fragment is detached.
	 */
	public void hideLoginIncitation()
	{
		if(getActivity() != null)
		{
			ImageView close = (ImageView)getActivity().findViewById(R.id.login_incitation_close);
			close.setOnClickListener(null);

			final FrameLayout loginIncitationLayout = (FrameLayout)getActivity().findViewById(R.id.login_incitation);
			Animation toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
			toBottom.setFillAfter(true);

			toBottom.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The fill-after animation is cleared first so setting GONE takes effect
					// rather than the held animation state staying drawn.
					loginIncitationLayout.clearAnimation();
					loginIncitationLayout.setVisibility(View.GONE);

				}
			});
			loginIncitationLayout.startAnimation(toBottom);
		}
	}
		
	/**
	 * Shows a title and subtitle with no click action.
	 */
	public void showNotif(int imgResource, String titleText, String subtitleText)
	{
		showNotif(imgResource, titleText, subtitleText, null);
		
	}
	
	/**
	 * Fills the activity's notification banner and shows it with its title and chevron; the
	 * subtitle line is hidden when StringUtils.isEmpty reports the text empty. A null listener
	 * clears any click action left by an earlier call, and a new NotifSwiper is attached on each
	 * call.
	 */
	public void showNotif(int imgResource, String titleText, String subtitleText, View.OnClickListener listener)
	{
		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout)getActivity().findViewById(R.id.notification);
			ImageView img = (ImageView)getActivity().findViewById(R.id.notification_image);

			TextView title = (TextView)getActivity().findViewById(R.id.notification_title);
			TextView subtitle = (TextView)getActivity().findViewById(R.id.notification_subtitle);
			ImageView chevron = (ImageView)getActivity().findViewById(R.id.chevron_notif);

			if(StringUtils.isEmpty(subtitleText))
			{
				subtitle.setVisibility(View.GONE);
				
			}
			else
			{
				subtitle.setVisibility(View.VISIBLE);
			}
			
			img.setImageResource(imgResource);
			title.setText(titleText);
			subtitle.setText(subtitleText);

			title.setVisibility(View.VISIBLE);
			notif.setVisibility(View.VISIBLE);
			chevron.setVisibility(View.VISIBLE);

			if(listener != null)
			{
				notif.setOnClickListener(listener);
			}
			else
			{
				notif.setOnClickListener(null);
			}
			
			notif.setOnTouchListener(new NotifSwiper(notif));
		}
		
	}
	

	/**
	 * Subtitle-only variant: it hides the title and makes the chevron INVISIBLE, which keeps its
	 * layout space, unlike GONE. The title text keeps whatever an earlier call set.
	 */
	public void showNotif(int imgResource, String subtitleText, View.OnClickListener listener)
	{
		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout)getActivity().findViewById(R.id.notification);
			ImageView img = (ImageView)getActivity().findViewById(R.id.notification_image);

			TextView title = (TextView)getActivity().findViewById(R.id.notification_title);
			TextView subtitle = (TextView)getActivity().findViewById(R.id.notification_subtitle);
			ImageView chevron = (ImageView)getActivity().findViewById(R.id.chevron_notif);

			if(StringUtils.isEmpty(subtitleText))
			{
				subtitle.setVisibility(View.GONE);
				
			}
			else
			{
				subtitle.setVisibility(View.VISIBLE);
			}
			
			img.setImageResource(imgResource);
			subtitle.setText(subtitleText);

			title.setVisibility(View.GONE);
			notif.setVisibility(View.VISIBLE);
			chevron.setVisibility(View.INVISIBLE);

			if(listener != null)
			{
				notif.setOnClickListener(listener);
			}
			else
			{
				notif.setOnClickListener(null);
			}
			
			notif.setOnTouchListener(new NotifSwiper(notif));
		}
		
	}



	/**
	 * Clears any attached animation before hiding, so no animation keeps drawing the banner; does
	 * nothing when detached or when the layout has no notification view.
	 */
	public void hideNotif()
	{
		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout)getActivity().findViewById(R.id.notification);

			if (notif != null)
			{
				notif.clearAnimation();
				notif.setAnimation(null);
				notif.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only while the banner view exists and is VISIBLE; INVISIBLE and GONE both count as no
	 * notification.
	 */
	public boolean hasNotif()
	{
		if(getActivity() != null)
		{
			LinearLayout notif = (LinearLayout)getActivity().findViewById(R.id.notification);

			if(notif != null)
			{
				return (notif.getVisibility() == View.VISIBLE);
			}
		}
		return false;

	}



	/**
	 * Hook for the login incitation OK button; empty by default.
	 */
	protected void delegateAction() {
	}


	/**
	 * One dialog item per map entry, with keys as labels and values as URLs. Both are filled in
	 * the same iteration order, so the tapped index which picks the matching URL, and item order
	 * follows the map's own order. A tap opens that URL through ContainerActivity.goToURL with
	 * true.
	 */
	public void showMultiChoicesDialog(String title, Map<String, String> choices)
	{
		String[] messages = new String[choices.size()];
		final List<String> urls = new ArrayList<>();

		int index = 0;

		for (Map.Entry<String, String> choice : choices.entrySet())
		{
			messages[index++] = choice.getKey();
			urls.add(choice.getValue());
		}


		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setNegativeButton(R.string.profile_picture_cancel, null)
				.setItems(messages, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int which)
					{
						((ContainerActivity)getActivity()).goToURL(urls.get(which), true);
					}
				})
				.show();

	}



	/**
	 * Plays the up-and-down animation on the activity's bookmarked banner, holding its end state
	 * with fill-after; does nothing when detached.
	 */
	public void showBookmarkedBanner()
	{
		if(getActivity() != null)
		{
			LinearLayout banner = (LinearLayout)getActivity().findViewById(R.id.bookmarked_banner);

			final Animation slideDownUp = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_up_and_down);
			slideDownUp.setFillAfter(true);

			banner.startAnimation(slideDownUp);
			banner.setVisibility(View.VISIBLE);
		}
	}

}
