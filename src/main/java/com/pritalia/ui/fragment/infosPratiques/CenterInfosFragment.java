/*
 * Fills the practical information screen: a header with the center's name, a list of regular
 * schedules, and a pager of unusual schedules (exceptional openings or closings).
 * afterSetContentView binds the views, creates the schedule adapter, logs the screen view, sets
 * the name and then calls onCenterInfoLoaded, which reads everything from the Centre singleton.
 * With two or more unusual schedules, launchCaroussel starts a Timer that moves the pager forward
 * every five seconds. onPause cancels and clears that timer, and onResume starts it again, so the
 * timer only runs while the fragment is resumed.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.UnusualSchedule;
import com.pritalia.helper.Logger;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CenterSchedulesItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.ResizeTextView;
import com.pritalia.ui.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CenterInfosFragment extends URContainerFragment
{
	private static final Logger LOGGER = Logger.getLogger(CenterInfosFragment.class);

	/**
	 * Set from the hosting activity in afterSetContentView; the pager adapter reads its label
	 * strings through it, so pages can only be built after that call.
	 */
	private Context context;

	@BindView(R.id.infos_pratiques_lv)
	ListView	listView;

	@BindView(R.id.infos_pratiques_heures)
	ListView	schedule;

	@BindView(R.id.infos_noms_magasins)
	ResizeTextView	infos;

	@BindView(R.id.info_pratiques_dates_exceptionnelles_pager)
	ViewPager	exceptionalDateViewPager;

	@BindView(R.id.info_pratiques_dates_exceptionnelles_indicator)
	CirclePageIndicator pageIndicator;

	@BindView(R.id.info_pratiques_dates_exceptionnelles_container)
	LinearLayout exceptionalDateLayout;

	/**
	 * Non-null only while the carousel runs; onPause cancels and clears it so that launchCaroussel
	 * can pass its timer == null check and start a fresh one.
	 */
	private Timer	timer;

	private DatesExceptionnellesPagerAdapter	datesPagerAdapter;
	private ListBaseAdapter<CenterSchedulesItemView, Schedule> schedulesAdapter;


	@Override
	public String getTitle(final Context ctx)
	{
		// The menu map is raw, so the entry stored under "practicalInformation" is cast to
		// Homepage.MenuItem to read its display name.
		Map menuMap = MenuUtils.getMapMenuItem(this.getContext());
		return ((Homepage.MenuItem) menuMap.get("practicalInformation")).getName();
	}

	/**
	 * @return the layout Id of the particular fragment
	 */
	@Override
	public int getMainLayoutId()
	{
		return R.layout.fragment_infos_pratiques;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pritalia.ui.fragment.common.URContainerFragment#afterSetContentView()
	 */
	@Override
	protected void afterSetContentView()
	{
		View view = this.getMainLayout();
		ButterKnife.bind(this,view);

		// Starts with an empty list; onCenterInfoLoaded replaces it with the center's titled
		// schedules.
		schedulesAdapter = new ListBaseAdapter<CenterSchedulesItemView, Schedule>(new ArrayList<>()) {
			@Override
			public CenterSchedulesItemView buildElementView(Context ctx) {
				return new CenterSchedulesItemView(ctx);
			}
		};
		schedule.setAdapter(schedulesAdapter);

		Analytics.getInstance(getContext()).screenView("practical_infos","general information");

		this.context = getActivity();

		String nomMagasin ="";
		// Falls back to the mall name string resource when the homepage, its center or the
		// center's name is null.
		if(Centre.getInstance().getHomepage()!= null && Centre.getInstance().getHomepage().getCenter() != null &&
				Centre.getInstance().getHomepage().getCenter().getName() != null)
			nomMagasin = Centre.getInstance().getHomepage().getCenter().getName();
		else
			nomMagasin = getResources().getString(R.string.pritalia_mall_name);

		infos.setText(nomMagasin);

		// Runs last because it needs the bound views, the schedule adapter and the context field
		// set above.
		this.onCenterInfoLoaded();

	}

	public void onCenterInfoLoaded()
    {
        CenterInfo centerInfo = Centre.getInstance().getInfos();

        List<Schedule> schedules = centerInfo.getTitledSchedules();

        // The data is replaced and then notifyDataSetChanged is called so that the list redraws
        // with the new rows.
        schedulesAdapter.setDatas(schedules);
        schedulesAdapter.notifyDataSetChanged();

        List<UnusualSchedule> exceptionalDates = centerInfo.getUnusualSchedules();
        // A null or empty list hides the whole container, so the pager and the indicator both
        // disappear.
        if(exceptionalDates == null || exceptionalDates.isEmpty()) 
        {
    		exceptionalDateLayout.setVisibility(View.GONE);
        }
        else
        {
        	exceptionalDateLayout.setVisibility(View.VISIBLE);

            datesPagerAdapter = new DatesExceptionnellesPagerAdapter(exceptionalDates);
            // Keeps up to two pages on each side of the current one alive, so the carousel scrolls
            // without rebuilding neighbouring pages on each tick.
            exceptionalDateViewPager.setOffscreenPageLimit(2);
            exceptionalDateViewPager.setAdapter(datesPagerAdapter);

    		// With a single page there is nothing to swipe, so the indicator is hidden and no
    		// carousel is started.
    		if(exceptionalDates.size() <= 1)
    		{
    			pageIndicator.setVisibility(View.GONE);
    		}
    		else
    		{
    			pageIndicator.setVisibility(View.VISIBLE);
    			pageIndicator.setViewPager(exceptionalDateViewPager);
    			launchCaroussel();
    		}
        }
	}

	private void launchCaroussel()
	{
		// The timer == null check keeps a second call from starting a second timer, so while it
		// runs the carousel keeps its current timer.
		if(timer == null && datesPagerAdapter != null && datesPagerAdapter.getCount() > 1)
		{
			timer = new Timer();

			TimerTask carrouselVisuel = new TimerTask() {
				@Override
				public void run()
				{
					// TimerTask.run executes on the Timer's background thread, so the page change
					// is posted to the pager to run on the UI thread.
					CenterInfosFragment.this.exceptionalDateViewPager.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Advances one page and wraps with modulo the page count: with 3
							// pages, page 2 goes to (2 + 1) % 3 = 0, back to the first.
							CenterInfosFragment.this.exceptionalDateViewPager.setCurrentItem((CenterInfosFragment.this.exceptionalDateViewPager.getCurrentItem() + 1) % CenterInfosFragment.this.datesPagerAdapter.getCount(), true);
						}
					});
				}
			};
			// First move after 5000 ms, then another every 5000 ms until the timer is cancelled.
			timer.schedule(carrouselVisuel, 5000, 5000);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restarts the carousel that onPause stopped; the guards in launchCaroussel make this do
		// nothing when there is no adapter yet or only one page.
		launchCaroussel();
	}

	@Override
	public void onPause()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	/**
	 * Builds a fresh TextView for each unusual schedule with no recycling; the view itself is the
	 * key object that the pager tracks.
	 */
	private class DatesExceptionnellesPagerAdapter extends PagerAdapter
	{
		private List<UnusualSchedule> dates = null;

		private DatesExceptionnellesPagerAdapter(List<UnusualSchedule> dates)
		{
			this.dates = dates;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			TextView textView = new TextView(container.getContext());
			UnusualSchedule unusualSchedule = dates.get(position);

			textView.setTextColor(0xFFFFFFFF);
			textView.setGravity(Gravity.CENTER);

			StringBuffer stringBuffer = new StringBuffer("");
			
			// Text is the closing or opening label, then the separator and title if the title is
			// not empty, then a line break and the schedule in bold, all wrapped in a paragraph
			// and parsed as HTML. For example: label, separator, title, newline, bold schedule.
			if(unusualSchedule.isClosing())
				stringBuffer.append(context.getResources().getString(R.string.information_exceptional_closings));
			else
				stringBuffer.append(context.getResources().getString(R.string.information_exceptional_openings));
			
			if(StringUtils.isNotEmpty(unusualSchedule.getTitle()))
			{
				stringBuffer.append(context.getResources().getString(R.string.information_exceptional_separator)).append(unusualSchedule.getTitle());
			}
			
			stringBuffer.append("<br/>").append("<b>").append(unusualSchedule.getSchedule()).append("</b>");
			textView.setText(Html.fromHtml("<p>" + stringBuffer.toString() + "</p>"));

			// The view must be added to the container and returned as the key, since
			// isViewFromObject compares the two by identity.
			container.addView(textView);
			
			return textView;
		}

		@Override
		public int getCount()
		{
			// A null list counts as zero pages.
			return dates != null ? dates.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the same view that instantiateItem returned for this position.
			if (object != null)
			{
				container.removeView((View) object);
			}
		}

	}
}
