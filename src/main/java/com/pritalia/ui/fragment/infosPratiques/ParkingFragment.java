/*
 * Lists the center's parkings in a pull-to-refresh list. After the layout is set, the list takes a
 * parking list passed in the fragment arguments under "PARKING", or else requests one from the
 * data manager. Each swipe requests a fresh list. The loader and the refresh spinner are cleared
 * on both success and error, and a successful result replaces the adapter's data.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Parking;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.ParkingItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Class Parking
 * This class lists the center's parkings.
 *
 */
public class ParkingFragment extends URContainerFragment
{

	/**
	 * Declared here; nothing in this class reads it.
	 */
	private static String ANALYTICS_JOB_NAME = "Refresh Parking";

	@BindView(R.id.parking_listView)
	ListView 		  listView;

	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout refreshLayout;

	private ListBaseAdapter<ParkingItemView, Parking> adapter;
	private List<Parking> parkings;


	/* (non-Javadoc)
	 * @see com.pritalia.ui.fragment.common.URContainerFragment#getMainLayoutId()
	 */
	@Override
	public int getMainLayoutId()
	{
		return R.layout.fragment_parking;
	}

	/* (non-Javadoc)
	 * @see com.pritalia.ui.fragment.common.URContainerFragment#afterSetContentView()
	 */
	@Override
	protected void afterSetContentView()
	{
		View view = this.getMainLayout();
  		ButterKnife.bind(this,view);
  		
  		Analytics.getInstance(getContext()).screenView("practical_infos/parkings","general information");

        /** Init listview */
        adapter = new ListBaseAdapter<ParkingItemView, Parking>(new ArrayList<>()) {
            @Override
            public ParkingItemView buildElementView(Context ctx) {
                return new ParkingItemView(ctx);
            }
        };
        listView.setAdapter(adapter);

        Bundle arg = getArguments();
		// Passed-in parkings skip the first request; the swipe listener below is set in both
		// branches, so refresh still works either way.
		if(arg != null && arg.containsKey("PARKING"))
		{
			// Unchecked cast: the argument under "PARKING" is assumed to hold a List<Parking>.
			parkings = (List<Parking>) arg.getSerializable("PARKING");
			adapter.setDatas(parkings);
		}
		else
		{
			loadData();
		}
		
		refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Every swipe makes a new request, with its own loader and subscriber.
				ParkingFragment.this.loadData();
			}
		});
	}
	
	protected void loadData() 
	{
		// Shown here and removed again in onError or in parkingListLoaded.
		showLoader();
		mDataManager.getParkings().subscribe(new Subscriber<List<Parking>>() {
            @Override
            public void onCompleted() {
                // nop
            }

            @Override
            public void onError(Throwable e) {
                // On error the list keeps what it had.
                ParkingFragment.this.removeLoader();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(List<Parking> parkings) {
                // Each list the observable emits replaces the adapter's contents; onCompleted does
                // nothing extra.
                ParkingFragment.this.parkingListLoaded(parkings);
            }
        });
	}
	
	public void parkingListLoaded(final List<Parking> parkings) 
	{
		this.removeLoader();
		// Ends a pull to refresh.
		refreshLayout.setRefreshing(false);
		// Replaces the adapter's contents with the list just received.
		this.adapter.setDatas(parkings);
	}

}
