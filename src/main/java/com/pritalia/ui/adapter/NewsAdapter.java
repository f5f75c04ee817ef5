/*
 * Feeds a RecyclerView timeline of News items, using each item's category code as the view type so
 * geolocated events get an event layout with action buttons and other news get an article layout.
 * onBindViewHolder fills text and image. For events it picks the buttons and click actions from
 * whether the validity start is in the future and whether a user is connected. Clicks open a news
 * detail fragment, an agenda dialog, the loyalty sign-up or sign-in activity, or the prescriptors
 * map inside the hosting ContainerActivity. The list is replaced by updateItemsList or grown by
 * addItemsActus, and each change is also reported to an optional AnimationAdapter.
 */
package com.pritalia.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.Event;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.news.NewsDetailFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.AgendaDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import rx.Subscriber;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<News> listItems = new ArrayList<News>();

    /**
     * Filled during construction through the activity component, so it is set before any binding
     * or click uses it.
     */
    @Inject protected DataManager mdataManager;

    private ContainerActivity mactivity;

    /**
     * Written only by the followed-events callback in removeFirstLaunchGeolocEvent and read there
     * right after, to decide whether the first-launch smartmap flag is removed.
     */
    private boolean userParticipate  = false;

    /**
     * Optional wrapper that also receives the change notifications; it stays null until
     * setAnimationAdapter is called.
     */
    private AnimationAdapter animationAdapter;

    public NewsAdapter(ContainerActivity activity) {
        this.mactivity = activity;
        activity.activityComponent().inject(this);
    }
    @Override
    public long getItemId(int position) {
        // The news id is a string and is parsed here, so a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(listItems.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // News without a category get Integer.MAX_VALUE as their type instead of a category code.
        return listItems.get(position).getCategory()!=null?listItems.get(position).getCategory().getCode():Integer.MAX_VALUE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = null;
        // Any code other than GEOLOCATED_EVENT, including one getByCode doesn't resolve, gets the
        // article layout; since holders are recycled only within a view type, event holders only
        // ever bind event rows.
        NewsType type = NewsType.getByCode(viewType);
        if (type!=null && type.getCode() == NewsType.GEOLOCATED_EVENT.getCode()) {
            itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_event, parent, false);
        }else {
            itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_actu, parent, false);
        }
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final News news = listItems.get(position);
        final NewsType type = NewsType.getByCode(getItemViewType(position));

        // The title holds the category name; when the code maps to no NewsType its content
        // description is cleared, so a recycled holder doesn't announce the previous row's type.
        if (viewHolder.title != null && news.getCategory()!=null) {
            viewHolder.title.setText(news.getCategory().getName());
            if (type != null) {
                viewHolder.title.setContentDescription(type.toString());
            } else {
                viewHolder.title.setContentDescription("");
            }
        }
        if (viewHolder.text != null) {
            // Names are rendered as HTML rather than shown as raw markup.
            viewHolder.text.setText(Html.fromHtml(news.getName()));
        }

        if (news.getVisual() != null) {
            ImageUtils.loadImageIntoView(mactivity, viewHolder.img, news.getVisual(), 0, R.drawable.blank);
        }else{
            // Without a visual the image view is resized and given the blank drawable, so it never
            // shows a bitmap left from a recycled row.
            ImageUtils.resizeImageViewHeight(viewHolder.img, 300, 190);
            viewHolder.img.setImageResource(R.drawable.blank);
        }

        if (type!=null && type.getCode() == NewsType.GEOLOCATED_EVENT.getCode()) {
            // Clearing the listener as well as hiding the button means a recycled holder can't
            // fire a sign-in click left from the row it showed before.
            viewHolder.buttonsSeparator.setVisibility(View.GONE);
            viewHolder.actionButton2.setVisibility(View.GONE);
            viewHolder.actionButton2.setOnClickListener(null);
            // A validity start still in the future offers a reminder: the event is stored in
            // DataManager before the agenda dialog opens for it.
            if(DateUtils.isDateInTheFuture(news.getValidityFrom())){
                viewHolder.actionButton.setText(StringUtils.capitalizeFirstLetter(mactivity.getString(R.string.label_event_remindme)));
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mdataManager.setGeolocatedEventId(news);
                        AgendaDialogFragment agendaDialog = AgendaDialogFragment.newInstance(news);
                        agendaDialog.show(mactivity.getSupportFragmentManager(), "dialog");
                    }
                });
            }else{
                // For an event already started, a visitor without a session is offered sign-up and
                // sign-in, while a connected user gets a participate button.
                if(!ContainerActivity.isUserConnected()) {
                    viewHolder.actionButton.setText(StringUtils.capitalizeFirstLetter(mactivity.getString(R.string.offers_button_sign_up)));
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            launchConnectionFrag("prehomeRegister");
                            mdataManager.removeFirstLaunchSmartmap();
                            Analytics.getInstance(mactivity).indoorEventsInteractions("Sign up", news.getGenericName());
                        }
                    });

                    // The second button and separator are made visible only in this branch and
                    // are hidden above for every other event row.
                    viewHolder.buttonsSeparator.setVisibility(View.VISIBLE);

                    viewHolder.actionButton2.setText(StringUtils.capitalizeFirstLetter(mactivity.getString(R.string.offers_button_sign_in)));
                    viewHolder.actionButton2.setVisibility(View.VISIBLE);

                    viewHolder.actionButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            launchConnectionFrag("prehomeLogin");
                            mdataManager.removeFirstLaunchSmartmap();
                            Analytics.getInstance(mactivity).indoorEventsInteractions("Sign in", news.getGenericName());
                        }
                    });
                }else {
                    viewHolder.actionButton.setText(StringUtils.capitalizeFirstLetter(mactivity.getString(R.string.label_event_participate)));
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The followed-events check only affects the first-launch smartmap
                            // flag; the map is opened whatever its outcome.
                            removeFirstLaunchGeolocEvent();
                            launchMapFrag();
                            Analytics.getInstance(mactivity).indoorEventsInteractions("Participate", news.getGenericName());
                        }
                    });

                }
            }
        }

        viewHolder.itemView.setTag(news);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row repeats the primary button's choice with small differences: a
                // future event also sets the first-launch smartmap flag, a visitor without a
                // session is only sent to registration, and no row tap reports analytics.
                if (type!=null && type.getCode() == NewsType.GEOLOCATED_EVENT.getCode()) {
                    if(DateUtils.isDateInTheFuture(news.getValidityFrom())){
                        mdataManager.setGeolocatedEventId(news);
                        AgendaDialogFragment agendaDialog = AgendaDialogFragment.newInstance(news);
                        agendaDialog.show(mactivity.getSupportFragmentManager(), "dialog");
                        mdataManager.firstLaunchSmartmap();
                    }else{
                        if(!ContainerActivity.isUserConnected()){
                            launchConnectionFrag("prehomeRegister");
                            mdataManager.removeFirstLaunchSmartmap();
                        } else {
                            removeFirstLaunchGeolocEvent();
                            launchMapFrag();
                        }
                    }
                }else{
                    launchNewsDetailFragment(news);
                }
            }
        });
    }
    /**
     * Launches the news detail fragment
     *
     * @param selectedNews the selected news
     */
    private void launchNewsDetailFragment(News selectedNews) {

        URContainerFragment detailFrag = new NewsDetailFragment();
        Bundle bundle = new Bundle();
        // The string id is stored as a Serializable under NEWS_ID_KEY, so the detail fragment must
        // read it back with that key.
        bundle.putSerializable("NEWS_ID_KEY", selectedNews.getId());
        detailFrag.setArguments(bundle);

        mactivity.changeMainFragment(detailFrag, true, true);
    }

    /**
     * Launches the loyalty activity for the given connection reason
     *
     */
    private void launchConnectionFrag(String reason) {
        Intent intent = new Intent(mactivity, LoyaltyActivity.class);
        intent.putExtra("prehomeReason", reason);
        intent.putExtra("ORIGIN", "fromMap");
        // Registration uses request code 256 and any other reason 128, so the two results can be
        // told apart in onActivityResult; reason must not be null. The slide-up animation replaces
        // the default transition for this launch.
        mactivity.startActivityForResult(intent, reason.equals("prehomeRegister") ? 256 : 128);
        mactivity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    /**
     * Launches the prescriptors map fragment
     *
     */
    private void launchMapFrag() {
        URContainerFragment detailFrag = new PrescriptorsMapFragment();
        mactivity.changeMainFragment(detailFrag, true, true);
    }

    /**
     * Update the item list with the given value.
     *
     * @param actus the updated list
     */
    public void updateItemsList(List<News> actus) {
        // Sorting uses News's natural order and happens in place on the caller's list, which is
        // then kept by reference rather than copied.
        Collections.sort(actus); // force order
        listItems = actus;

        notifyDataSetChanged();
        if (animationAdapter != null) {
            animationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds some items to the current list
     *
     * @param actus    the items to be added.
     * @param isCustom true to insert the items at their category position, false to append them
     */
    public void addItemsActus(List<News> actus, boolean isCustom) {
        if (Utils.isNotEmptyList(actus)) {
            int firstActuPosition = 0;
            // With isCustom the insertion point is the count of leading items whose category code
            // is lower than the first new item's code. For example, existing codes 1, 1, 3, 5 and
            // a new first code 3 give position 2. This assumes the list is sorted by code and
            // every category is non-null. Without isCustom the items are appended.
            if(isCustom) {
                for (News actu : listItems) {
                    if (actus.get(0).getCategory().getCode() > actu.getCategory().getCode()) {
                        firstActuPosition++;
                    } else {
                        break;
                    }
                }
            }else{
                firstActuPosition = listItems.size();
            }
            for (News actu : actus) {
                // Items already present by equals are skipped without advancing the position, so
                // the new items stay contiguous and in their given order.
                if (!listItems.contains(actu)) {
                    listItems.add(firstActuPosition, actu);
                    notifyItemInserted(firstActuPosition);
                    if (animationAdapter != null) {
                        animationAdapter.notifyItemInserted(firstActuPosition);
                    }
                    firstActuPosition++;
                }
            }
        }
    }
    /**
     * Sets the animation adapter
     *
     * @param animationAdapter animation adapter
     */
    public void setAnimationAdapter(AnimationAdapter animationAdapter) {
        this.animationAdapter = animationAdapter;
    }

    /**
     * Holds the views of both layouts; a field is null when the inflated layout lacks its id, and
     * binding checks title and text for null before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View layout;
        public ImageView img;
        public TextView title;
        public TextView text;
        public View separator;
        public TextView actionButton;
        public TextView actionButton2;
        public View buttonsSeparator;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.layout = itemLayoutView;

            this.text = (TextView) itemLayoutView.findViewById(R.id.actu_item_txtTitle);
            this.title = (TextView) itemLayoutView.findViewById(R.id.actu_item_txtType);
            this.img = (ImageView) itemLayoutView.findViewById(R.id.actu_item_iv);
            this.separator = itemLayoutView.findViewById(R.id.actu_item_separator);
            this.actionButton = (TextView) itemLayoutView.findViewById(R.id.actu_item_button_1);
            this.actionButton2 = (TextView) itemLayoutView.findViewById(R.id.actu_item_button_2);
            this.buttonsSeparator = itemLayoutView.findViewById(R.id.actu_item_buttons_separator);
        }

    }

    private void removeFirstLaunchGeolocEvent(){
        if(ContainerActivity.isUserConnected()){
            // Runs only for a connected user; the request passes the customer id, the activity's
            // token and a Bearer header built from the session token.
            mdataManager.getFollowedEvents(ContainerActivity.getUser().getCustomerId(), ContainerActivity.getToken(), "Bearer "+ GigyaManager.getInstance(mactivity).getSessionToken())
                    .subscribe(new Subscriber<OrchestratorResponse<List<Event>>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request is only printed, leaving the flag and
                            // userParticipate unchanged.
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(OrchestratorResponse<List<Event>> orchestratorResponse) {

                            // userParticipate becomes true only when a followed event's id equals
                            // the geolocated event id stored in DataManager. A null response
                            // counts as not participating, and in that case the first-launch
                            // smartmap flag is removed.
                            if (orchestratorResponse.getResponse() != null) {
                                userParticipate = false;
                                for (Event event : orchestratorResponse.getResponse()) {
                                    if (event.getId().equals(mdataManager.getGeolocatedEventId())) {
                                        userParticipate = true;
                                        break;
                                    }
                                }
                            }else{
                                userParticipate = false;
                            }

                            if(!userParticipate){
                                mdataManager.removeFirstLaunchSmartmap();

                            }
                        }
                    });
        }

    }

}
