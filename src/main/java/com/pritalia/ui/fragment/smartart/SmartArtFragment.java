/*
 * Shows the smart art pieces as a list in PieceOfArt's natural order and opens a details screen
 * for the tapped piece. After the layout is set, afterSetContentView binds the views, records
 * analytics and subscribes to the data manager. Each delivered list installs a new adapter and
 * item click listener, and both index that same list by position. A click passes the piece's id to
 * a new SmartArtDetailsFragment under "smartArtId" and swaps it in through the container activity.
 * The options menu hides the search action on this screen.
 */
package com.pritalia.ui.fragment.smartart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.Collections;
import java.util.List;

import rx.Subscriber;

public class SmartArtFragment extends URContainerFragment {

	@BindView(R.id.smartart_list)
	ListView mlist;

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_smartart;
	}
	
	@Override
	public String getTitle(Context ctx){
		return getString(R.string.menu_smartArt);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected void afterSetContentView() {
		final View view = getMainLayout();
		ButterKnife.bind(this, view);
        Analytics.getInstance(getContext()).screenView("digital_walk/all", "art walk");
		setHasOptionsMenu(true);
        Utils.logEvent(getActivity(), "Smartart / List");

		mDataManager.getSmartArts().subscribe(new Subscriber<List<PieceOfArt>>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(final List<PieceOfArt> piecesOfArt) {
				// The list is sorted in place with PieceOfArt's compareTo before the adapter and
				// click listener capture it, so display positions and click positions refer to the
				// same order.
				Collections.sort(piecesOfArt);
				mlist.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return piecesOfArt.size();
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// A recycled row from convertView is reused, and a row is inflated only
						// when none is given; each text, image and badge is then set again, so
						// nothing from the row's previous position stays visible.
						View item = convertView;
						if (item == null) {
							item = getActivity().getLayoutInflater().inflate(R.layout.smartart_item, null);
						}
						PieceOfArt art = piecesOfArt.get(position);
						item.findViewById(R.id.smartart_item_layout);
						ImageView img = (ImageView) item.findViewById(R.id.smartart_item_img);
						TextView title = (TextView) item.findViewById(R.id.smartart_item_title);
						TextView artist = (TextView) item.findViewById(R.id.smartart_item_artist);
						ImageView artNumber = (ImageView) item.findViewById(R.id.smartart_item_art_number);

                        ImageUtils.resizeImageViewHeight(img, 640, 440);
						ImageUtils.loadImageIntoView(getActivity(), img, art.getHeader(), R.drawable.blank);
						Log.d(SmartArtFragment.class.getSimpleName(), art.getHeader());
						title.setText(art.getTitle());
						artist.setText(art.getArtistName());
						// artwork number is drawn onto the badge background
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.artwork_number_bg);
						// The order is turned into text before it is passed on; for example, order
						// 7 becomes "7".
						bmp = ImageUtils.cutStringFromBitmap(bmp, String.valueOf(art.getOrder()));
						artNumber.setImageBitmap(bmp);
						return item;
					}
				});
				mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes piecesOfArt directly, which matches because
						// getCount and getView use the same sorted list.
						PieceOfArt art = piecesOfArt.get(position);
						Bundle params = new Bundle();
						params.putString("Id", art.getId());
						Utils.logEvent(getActivity(), "Smartart / List / Click item", params);
						// The same id is logged under "Id" and passed to the details fragment as
						// its "smartArtId" argument.
						URContainerFragment f = new SmartArtDetailsFragment();
						Bundle args = new Bundle();
						args.putString("smartArtId", art.getId());
						f.setArguments(args);
						((ContainerActivity) getActivity()).changeMainFragment(f, true);
					}
				});
			}
		});

	}
	
	/**
	 * Hides the search action for this screen; the null check skips the lookup when no menu is
	 * passed.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
		
        if (menu!=null) {
        	menu.findItem(R.id.actionbar_search).setVisible(false);
        }
    }
}
