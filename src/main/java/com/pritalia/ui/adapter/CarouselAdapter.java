/*
 * Shows offers as carousel cells in a sectioned list with sticky headers, with one section per
 * Operation holding that operation's offers. setCarousels replaces everything with a single
 * section built from a flat offer list and turns headers off. Each cell's holder binds the image,
 * title, sticker, teaser and eligibility badge, and can shade the cell by section index. Tapping
 * the bookmark of a favourite offer removes its id from the stored bookmark ids, drops the cell
 * (and the section once it is empty) and saves the ids. Tapping the cell opens the offer detail
 * fragment.
 */
package com.pritalia.ui.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.Operation;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.zakariya.stickyheaders.SectioningAdapter;

public class CarouselAdapter extends SectioningAdapter {

	private static final Logger LOGGER = Logger.getLogger(CarouselAdapter.class);

	private List<Operation> mOperations;
	private ContainerActivity mActivity;
	private boolean mShowHeaders;
	/**
	 * When true, cells get light or medium grey backgrounds that alternate by section index; on by
	 * default.
	 */
	private boolean mBackgroundColorEnabled = true;

	/**
	 * Filled by the activity's injector in the constructor.
	 */
	@Inject
	DataManager mDataManager;

	public CarouselAdapter(ContainerActivity activity) {
		mActivity = activity;
		mOperations = new ArrayList<>();
		// Injection runs here, so mDataManager is set before any holder can call switchBookmark.
		mActivity.activityComponent().inject(this);
	}

	public void enableBackgroundColor() {
		mBackgroundColorEnabled = true;
	}

	public void disableBackgroundColor() {
		mBackgroundColorEnabled = false;
	}

	@Override
	public int getNumberOfSections() {
		return mOperations.size();
	}

	@Override
	public int getNumberOfItemsInSection(int sectionIndex) {
		return mOperations.get(sectionIndex).getItems().size();
	}

	@Override
	public boolean doesSectionHaveHeader(int sectionIndex) {
		// Headers are on or off for all sections together; setCarousels turns them off.
		return mShowHeaders;
	}

	@Override
	public boolean doesSectionHaveFooter(int sectionIndex) {
		return false;
	}

	@Override
	public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_carousel, parent, false);
		return new CarouselViewHolder(v);
	}

	@Override
	public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
		Operation operation = mOperations.get(sectionIndex);
		Offer offer = operation.getItems().get(itemIndex);
		CarouselViewHolder offerViewHolder = (CarouselViewHolder) viewHolder;
		offerViewHolder.bind(offer, sectionIndex);
	}

	public void setCarousels(final List<Offer> offers) {
		if (mOperations == null) {
			mOperations = new ArrayList<>();
		}

		// Any previous sections are dropped, and the whole offer list becomes section 0.
		mOperations.clear();
		mOperations.add(new Operation(offers));
		mShowHeaders = false;
		notifyAllSectionsDataSetChanged();
	}

	public void clear() {
		mOperations.clear();
		notifyAllSectionsDataSetChanged();
	}

	class CarouselViewHolder extends ItemViewHolder {

		@BindView(R.id.carousel_container)
		View view;
		@BindView(R.id.carousel_bookmark)
		ImageView bookmark;
		@BindView(R.id.carousel_visual)
		ImageView visual;
		@BindView(R.id.carousel_title)
		TextView title;
		@BindView(R.id.carousel_sticker)
		TextView sticker;
		@BindView(R.id.carousel_description)
		TextView description;
		@BindView(R.id.carousel_fid)
		LinearLayout eligibilityLayout;
		@BindView(R.id.carousel_fid_picto)
		ImageView eligibilityPicto;
		@BindView(R.id.carousel_fid_text)
		TextView eligibilityText;

		private Offer mOffer;

		CarouselViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bind(Offer offer, int operationIndex) {
			// Falls back to the store logo when the offer has no visual, and to the offer name
			// when it has no store name.
			ImageUtils.loadImageIntoView(mActivity, visual, StringUtils.isNotEmpty(offer.getVisual()) ? offer.getVisual() : offer.getStoreLogo());
			title.setText(StringUtils.isNotEmpty(offer.getStoreName()) ? offer.getStoreName() : offer.getName());
			sticker.setText(offer.getSticker());
			description.setText(Html.fromHtml(offer.getTeaser()));
			bookmark.setImageResource(offer.isFavorite() ? R.drawable.ico_bookmark_full_bg : R.drawable.ico_bookmark_bg);
			// The layout is shown only for the two fidelity codes. Any other case hides it and
			// resets the sticker colour.
			if (offer.getEligibility() != null && offer.getEligibility().getCode() != OfferType.ALL.getCode()) {
				if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode() || offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()) {
					eligibilityLayout.setVisibility(View.VISIBLE);
					// The eligibility colour string goes to Color.parseColor, which throws
					// IllegalArgumentException on a value it cannot parse.
					int color = Color.parseColor(offer.getEligibility().getColor());
					// MULTIPLY tints the pictogram with the eligibility colour.
					PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
					eligibilityPicto.setColorFilter(colorFilter);
					eligibilityText.setTextColor(color);
					sticker.setTextColor(color);
					eligibilityLayout.setContentDescription(offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() ? OfferType.VIP_FIDELITY_OFFERS.toString() : OfferType.FIDELITY_OFFERS.toString());
				} else {
					eligibilityLayout.setVisibility(View.GONE);
					sticker.setTextColor(mActivity.getResources().getColor(R.color.PRITALIA_GREEN));
				}
			} else {
				eligibilityLayout.setVisibility(View.GONE);
				sticker.setTextColor(mActivity.getResources().getColor(R.color.PRITALIA_GREEN));
			}

			if(mBackgroundColorEnabled) {
				// Even sections get light grey and odd ones medium grey; section 3 gives 3 % 2 ==
				// 1, so medium grey.
				if(operationIndex % 2 == 0) {
					view.setBackground(mActivity.getResources().getDrawable(R.color.LIGHT_GREY));
				} else {
					view.setBackground(mActivity.getResources().getDrawable(R.color.MEDIUM_GREY));
				}
			}

			// Kept for the click handlers, which act on the offer bound last.
			mOffer = offer;
		}

		@OnClick(R.id.carousel_bookmark)
		void switchBookmark() {
			String id = mOffer.getId();
			ArrayList<String> ids = mDataManager.getBookmarkedOffersIds();
			// Looks for the section whose operation id matches the offer's commercial operation;
			// if none matches, section 0 is used.
			int operationIndex = 0;
			for (int idx = 0; idx < mOperations.size(); ++idx) {
				if (mOperations.get(idx).getId().equals(mOffer.getCommercialOperation().getId())) {
					operationIndex = idx;
					break;
				}
			}
			// indexOf returns -1 when the offer is not in that section.
			int offerIndex = mOperations.get(operationIndex).getItems().indexOf(mOffer);

			if (mOffer.isFavorite()) {
				if (operationIndex >= 0 && offerIndex >= 0) {
					// The cell is removed only when the id was actually in the stored bookmark
					// list.
					if (ids.remove(id)) {
						bookmark.setImageResource(R.drawable.ico_bookmark_bg);
						mOffer.setIsFavorite(false);
						mOperations.get(operationIndex).getItems().remove(offerIndex);

						// An emptied section is removed as a whole, so later sections shift down
						// by one; otherwise only the single item is removed.
						if (mOperations.get(operationIndex).getItems().size() == 0) {
							mOperations.remove(operationIndex);
							notifySectionRemoved(operationIndex);
						} else {
							notifySectionItemRemoved(operationIndex, offerIndex);
						}
					} else {
						Analytics.getInstance(mActivity).error();
						Toast.makeText(mActivity, "Remove failed", Toast.LENGTH_SHORT).show();
					}
				} else {
					Analytics.getInstance(mActivity).error();
					Toast.makeText(mActivity, "index < 0", Toast.LENGTH_SHORT).show();
				}
			}
			// The id list is saved on every tap, whether or not an id was removed.
			mDataManager.updateBookmarkedOffersIds(ids);
		}

		@OnClick(R.id.carousel)
		void showDetails() {
			URContainerFragment detailFrag = new OffersDetailFragment();
			Bundle bundle = new Bundle();
			// The offer id is passed to the detail fragment under OFFERS_ID_KEY.
			bundle.putSerializable("OFFERS_ID_KEY", mOffer.getId());
			detailFrag.setArguments(bundle);
			mActivity.changeMainFragment(detailFrag, true, true);
		}
	}
}
