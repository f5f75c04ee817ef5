/*
 * Shows a list of services beside a detail panel for whichever one is selected.
 * afterSetContentView reads the arguments, sizes the video, attaches an empty adapter and
 * subscribes to mDataManager.getServices. Each result fills serviceList, and initView then picks
 * the starting service. Both initView and onItemClick hand the chosen service to
 * updateServiceInfos. That method stores it in _currentService, which the go and call button
 * handlers later read. The neighbour-mask calls in onItemClick rely on serviceList having the same
 * order as the adapter's data.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.datas.bean.Service;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ServicesFragment extends URContainerFragment implements AdapterView.OnItemClickListener {

    private static final Logger logger = Logger.getLogger(ServicesFragment.class);


    @BindView(R.id.menu_listView)
    ListView listView;
    @BindView(R.id.video_service)
    VideoView video;

    /**
     * Static, so every instance of this fragment shares it; a later load or updateData call
     * replaces it for all of them.
     */
    private static List<Service> serviceList;

    /**
     * Read from the STORE_HIDE_LOCATION argument; when true, updateServiceInfos hides the go
     * button whatever the service's locations are.
     */
    private boolean hideLocationButton;
    /**
     * Set only when the arguments contain a SERVICE_FID key, whatever its value; it makes onNext
     * drop services whose eligibility is 0.
     */
    private boolean isInFid;
    private Service _currentService;
    /**
     * Id of the service to select when the list loads; updateServiceInfos overwrites it with each
     * service it shows.
     */
    private String currentServiceId;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_services;
    }
    @Override
    protected String getAnalyticsActivityName() {
        return "Services List";
    }

    @Override
    protected void afterSetContentView(){
        View v = getMainLayout();
        ButterKnife.bind(this, v);
        Bundle bundle = getArguments();
        // Without arguments, all three flags keep their defaults: no preselected id, no filtering,
        // location button shown.
        if(bundle != null){
            if(bundle.containsKey("SERVICE_ID")){
                currentServiceId = bundle.getString("SERVICE_ID");
            }
            if(bundle.containsKey("SERVICE_FID")){
                isInFid = true;
            }
            hideLocationButton = bundle.getBoolean("STORE_HIDE_LOCATION");
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams params = video.getLayoutParams();
        // The video fills the screen width minus the icon column, and its height keeps a 4:3
        // ratio: a 1080 px screen with a 200 px column gives a width of 880 and a height of 660.
        params.width = width - (int) getResources().getDimension(R.dimen.service_icon_list_width);
        // 4:3 video ratio
        params.height = (int) Math.ceil(params.width / 1.3333333333333333);
        // The adapter starts empty; initView gives it its data once the services arrive.
        ListBaseAdapter<ServiceIconView, Service> lvAdapter = new ListBaseAdapter<ServiceIconView, Service>(new ArrayList<Service>()) {
            @Override
            public ServiceIconView buildElementView(Context context) {
                return new ServiceIconView(context);
            }
        };
        listView.setAdapter(lvAdapter);
        listView.setOnItemClickListener(this);
        // The loader stays up until onNext or onError removes it.
        showLoader();
        mDataManager.getServices(false).subscribe(new Subscriber<ListWithCategoryResult<Service>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                removeLoader();
                showErrorView();
            }

            @Override
            public void onNext(ListWithCategoryResult<Service> serviceListWithCategoryResult) {
                removeLoader();
                serviceList = new ArrayList<>();
                if(isInFid){
                    for (Service service: serviceListWithCategoryResult.getItems()) {
                        if(service.getEligibility() != 0){
                            serviceList.add(service);
                        }
                    }
                }else {
                    // Outside SERVICE_FID mode the result's own item list is used, with no
                    // filtering.
                    serviceList = serviceListWithCategoryResult.getItems();
                }
                initView();
            }

        });
    }

    /**
     * Does nothing to the list when serviceList is empty; it only hides the detail scroll view.
     */
    private void initView(){
        if(!Utils.isEmptyList(serviceList)) {
            ((ListBaseAdapter) listView.getAdapter()).setDatas(serviceList);
            // Falls back to the first service when no id was given or no service has the requested
            // id.
            int position = 0;
            if (currentServiceId != null) {
                int cpt = 0;
                // With a requested id equal to that of the third service, cpt is 2 when the ids
                // match, so that row is both scrolled to and selected.
                for (Service service : serviceList) {
                        if (service.getId().equals(currentServiceId)) {
                            position = cpt;
                            break;
                        }
                        cpt++;
                    }
                listView.setSelection(position);
            }
            ((ListBaseAdapter) listView.getAdapter()).setSelectedPosition(position);
            // The chosen service is passed to ServiceIconView before the details are drawn.
            ServiceIconView.setCurrentService(serviceList.get(position));
            updateServiceInfos(serviceList.get(position));

        } else {
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
    }

    /**
     * Only replaces the stored list; the adapter and the detail panel are left unchanged.
     */
    public void updateData(List<Service> list) {
        serviceList = list;
    }

    @OnClick(R.id.goButton)
    public void launchPlanFragment() {
        // Does nothing until a service is shown and that service has at least one location.
        if (_currentService != null && !Utils.isEmptyList(_currentService.getLocations())) {
            Bundle params = new Bundle();
            params.putString("Name", _currentService.getName());
            params.putString("Category", (_currentService.getCategory() != null) ? _currentService.getCategory().getName() : " ");
            Utils.logEvent(getActivity(), "Click / Y aller", params);
            // The map gets the service's locations as one string plus its name, and the main
            // fragment is swapped for it through the hosting ContainerActivity.
            PlanFragment planFragment = new PrescriptorsMapFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MAP_PLACE_KEY", StringUtils.getLocationString(_currentService.getLocations()));
            bundle.putString("MAP_PLACE_NAME", _currentService.getName());
            bundle.putBoolean("MAP_PLACE_PICTO", true);
            planFragment.setArguments(bundle);
            ((ContainerActivity)getActivity()).changeMainFragment(planFragment, true, true);
        }
    }

    @OnClick(R.id.callButton)
    public void launchCallDialog() {
        Bundle params = new Bundle();
        params.putString("Name", _currentService.getName());
        params.putString("Category", (_currentService.getCategory() !=null)? _currentService.getCategory().getName() : " ");
        Utils.logEvent(getActivity(), "Click/ Phone", params);
        String url = "";
        // The service's own number is preferred and has its dots removed, so 01.23.45 becomes
        // tel:012345; otherwise the centre's number is used as it is.
        if (StringUtils.isNotEmpty(_currentService.getPhone())) {
            url = "tel:" + _currentService.getPhone().replace(".", "");
        } else if(!Utils.isStringEmpty(Centre.getInstance().getInfos().getPhone())){
            url = "tel:" + Centre.getInstance().getInfos().getPhone();
        }
        // ACTION_DIAL only opens the dialer with the number filled in; nothing happens when
        // neither number exists.
        if (StringUtils.isNotEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        }
    }

    private void updateServiceInfos(final Service service) {
        // Skipped while the fragment is not attached to an activity, so a result that arrives
        // after detaching changes neither the view nor _currentService.
        if(getActivity() != null) {
            // Mise à jour des infos
            _currentService = service;
            currentServiceId = service.getId();
            // On se remet en haut du scroll view
            ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);

            // The analytics event gets the service's name and category only when they are present.
            Bundle extras = getAnalyticsActivityExtra();
            if (_currentService.getName() != null) extras.putString("Name", _currentService.getName());
            if (_currentService.getCategory() != null)
                extras.putString("Category", _currentService.getCategory().getName());
            Utils.logEvent(getActivity(), "Service Details", extras);
            Analytics.getInstance(getContext()).screenView("services/" + service.getGenericName(), "services");

            // Niveau de la zone
            String txtNiveauZone = service.getAreaLevel();
            if (!TextUtils.isEmpty(txtNiveauZone)) {
                TextView txtV = (TextView) findViewById(R.id.zoneTextView);
                txtV.setText(txtNiveauZone);
                findViewById(R.id.zoneLayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.zoneLayout).setVisibility(View.GONE);
            }

            // initialisation de la vidéo
            if(StringUtils.isNotEmpty(service.getVideoUrl())){
                video.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(service.getVideoUrl());
                video.setVideoURI(uri);
                video.start();
            } else {
                video.setVisibility(View.GONE);
            }

            // mise a jour du bouton appel
            Button callButton = (Button) findViewById(R.id.callButton);
            // The call button is enabled under the same fallback that launchCallDialog uses: the
            // service's phone, then the centre's.
            if (!Utils.isStringEmpty(service.getPhone())) {
                callButton.setTextColor(Color.WHITE);
                callButton.setEnabled(true);
            } else if(!Utils.isStringEmpty(Centre.getInstance().getInfos().getPhone())){
                callButton.setTextColor(Color.WHITE);
                callButton.setEnabled(true);
            } else {
                callButton.setTextColor(Color.GRAY);
                callButton.setEnabled(false);
            }
            // mise a jour du bouton plan
            Button goButton = (Button) findViewById(R.id.goButton);
            if (Utils.isNotEmptyList(service.getLocations())) {
                goButton.setTextColor(Color.WHITE);
                goButton.setEnabled(true);
            } else {
                goButton.setTextColor(Color.GRAY);
                goButton.setEnabled(false);
            }
            // Hiding happens after enabling, so the flag overrides locations; nothing in the code
            // makes the button visible again.
            if (hideLocationButton) {
                goButton.setVisibility(View.GONE);
            }
            //mise a jour du title
            ((TextView) findViewById(R.id.titleTextView)).setText(service.getName());

            //mise a jour de la description
            TextView description = (TextView) findViewById(R.id.descriptionTextView);
            // The HTML from buildHTML is parsed into styled text, and LinkMovementMethod makes any
            // links in it clickable.
            Spanned content = Html.fromHtml(buildHTML(service));
            description.setText(content);
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Adds up to three blocks, in this order: schedules, prices, description. Each block is added
     * only when it has data, so a service with none of them gives an empty string.
     */
    private String buildHTML(Service service){
        StringBuilder html = new StringBuilder();
        List<Schedule> schedules = service.getTitledSchedules();
        if(Utils.isNotEmptyList(schedules)){
            html.append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.label_schedule) + "</h1><p class=\"service\">");
            for (Schedule schedule: schedules) {
                // A schedule's title is written only when there are two or more schedules; a lone
                // schedule lists just its detail lines.
                if(schedules.size() > 1){
                    html.append("<b>" + schedule.getTitle() + "</b>:");
                }
                for (String scheduleDetails: schedule.getScheduleDetails()) {
                    html.append(scheduleDetails + "<br/>");
                }

            }
            html.append("</p></div>");
        }
        if(Utils.isNotEmptyList(service.getPrices())){
            html.append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.label_price) + "</h1><p class=\"service\">");
            // Prices are added one after another with no separator between them.
            for (String price: service.getPrices()) {
                html.append(price);
            }
            html.append("</p></div>");
        }
        if(!Utils.isStringEmpty(service.getContent())) {
            html.append("<div class=\"serviceBloc\"><h1 class=\"blueTitle\">" + getString(R.string.label_description) + "</h1><p class=\"service\">");
            html.append(service.getContent());
            html.append("</p></div>");
        }
        return html.toString();
    }

    //////////////////////////
    // Listener de la liste //
    //////////////////////////

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Mise à jour des iconView, on enlève le mask et on teste les views sur et sous la view selectionné et on leur associe le mask
        int selectedPos = ((ListBaseAdapter) adapterView.getAdapter()).getSelectedPosition();
        // First clears the selection mask from the rows above and below the previously selected
        // one, then marks the rows next to the newly clicked row.
        if (selectedPos >= 0) {
            if (selectedPos > 0) {
                ServiceIconView v = this.findView(serviceList.get(selectedPos -1));
                if (v != null) v.resetViewSelection();
            }

            if (selectedPos + 1 < serviceList.size()) {
                ServiceIconView v = this.findView(serviceList.get(selectedPos +1));
                if (v != null) v.resetViewSelection();
            }
        }

        ((ListBaseAdapter) listView.getAdapter()).setSelectedPosition(selectedPos, false);
        ServiceIconView v = null;
        ServiceIconView v2 = null;
        // The row above the clicked one is told its lower neighbour is selected, and the row below
        // is told its upper neighbour is.
        if (position >= 0) {
            if (position > 0) {
                v = this.findView(serviceList.get(position -1));
            }

            if (position + 1 < serviceList.size()) {
                v2 = this.findView(serviceList.get(position + 1));
            }
        }
        if(v != null){
            v.theOneUnderIsSelected();
        }
        if(v2 != null){
            v2.theOneAboveIsSelected();
        }
        ((ListBaseAdapter) listView.getAdapter()).setSelectedPosition(position, true);
        ((ServiceIconView)view).thisOneIsSelected();
        // The clicked position indexes serviceList directly, so the detail panel shows the same
        // service as the row.
        updateServiceInfos(serviceList.get(position));
    }

    /**
     * Matches rows by comparing their tag with the service and only searches the rows currently
     * laid out. A service whose row is scrolled off screen gives null, which callers skip.
     */
    private ServiceIconView findView(Service service){
        ServiceIconView view = null;
        for(int i = 0; i < listView.getChildCount(); i++){
            if(listView.getChildAt(i).getTag().equals(service)){
                view = (ServiceIconView)listView.getChildAt(i);
                break;
            }
        }
        return view;
    }
}
