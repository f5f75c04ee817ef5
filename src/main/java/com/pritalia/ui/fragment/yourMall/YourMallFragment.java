/*
 * Shows the shopping centre's name, address and phone from the cached Homepage. It lists the menu
 * items that sit under the menu id passed in as "menuParentId", and adds footer links for terms of
 * use and privacy policy when their URLs are set. Everything is built in afterSetContentView once
 * the layout exists: views are bound first, then the header texts, the menu rows and the footer
 * rows are filled in that order. Each menu or footer row opens its URL through
 * ContainerActivity.goToURL, so the host activity must be a ContainerActivity.
 */
package com.pritalia.ui.fragment.yourMall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.MenuUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class YourMallFragment extends URContainerFragment {


    @BindView(R.id.your_mall_name)
    TextView yourMallName;
    @BindView(R.id.your_mall_coord)
    TextView yourMallCoord;
    @BindView(R.id.your_mall_tel)
    TextView yourMallTel;
    @BindView(R.id.your_mall_list)
    LinearLayout yourMallList;
    @BindView(R.id.your_mall_footer)
    LinearLayout yourMallFooter;

    /**
     * Snapshot of Centre's homepage taken in afterSetContentView; initMenuList reads it, so it
     * must be set before that call.
     */
    private Homepage homepage;
    /**
     * Menu id whose children are listed. It stays null when the fragment has no arguments, and is
     * "0" when arguments exist but lack the key.
     */
    private String parentId;

    public YourMallFragment() {
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_your_mall;
    }

    @Override
    public String getTitle(Context ctx) {

        // Assumes the map from MenuUtils holds a "haschildren" entry; if it is missing, getName()
        // throws on null.
        return MenuUtils.getMapMenuItem(getActivity()).get("haschildren")
                .getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        // Binding must come first: every text and list view used below is a bound field and stays
        // null until this runs.
        ButterKnife.bind(this, view);


        homepage = Centre.getInstance().getHomepage();

        Bundle args = getArguments();

        if (args != null) {
            parentId = args.getString("menuParentId", "0");
        }

        if (homepage != null && homepage.getListMenuItem() != null) {

            // There is no break, so every menu item whose id matches sends its own screen view,
            // and duplicate ids produce several events. With a null parentId, equals never matches
            // and no event is sent.
            for (Homepage.MenuItem menuItem : homepage.getListMenuItem()) {
                if (menuItem.getId().equals(parentId)) {
                    Analytics.getInstance(getContext()).screenView(menuItem.getGenericName(), "general information");
                }
            }

            yourMallName.setText(homepage.getCenter().getName());
            yourMallCoord.setText(homepage.getCenter().getAddress());
            yourMallTel.setText(homepage.getCenter().getPhone());
            // Only reached after the null checks above, which initMenuList relies on because it
            // iterates homepage.getListMenuItem() without checking again.
            initMenuList();
        }
        // Footer rows depend only on Centre infos, so they are built even when no homepage is
        // cached.
        initFooter();
    }


    private void initFooter() {
        final List<FooterBean> footers = new ArrayList<FooterBean>();

        if (Centre.getInstance().getInfos() != null) {
            if (StringUtils.isNotEmpty(Centre.getInstance().getInfos().getUrlTermsOfUse())) {
                // The content description is a fixed key ("termsOfUse" or "privacyPolicy") rather
                // than the visible label.
                footers.add(new FooterBean(getString(R.string.terms_of_service_label), "termsOfUse", Centre.getInstance().getInfos().getUrlTermsOfUse()));
            }

            if (StringUtils.isNotEmpty(Centre.getInstance().getInfos().getUrlPrivacyPolicy())) {
                footers.add(new FooterBean(getString(R.string.terms_of_privacy_policy_label), "privacyPolicy", Centre.getInstance().getInfos().getUrlPrivacyPolicy()));
            }

            if (!footers.isEmpty()) {
                for (final FooterBean footerItem : footers) {
                    // Inflating with attachToRoot false applies the footer container's layout
                    // params but leaves adding the row to addView below, once its text and click
                    // handling are set.
                    View footerItemLayout = getActivity().getLayoutInflater().inflate(R.layout.your_mall_footerlist, yourMallFooter, false);

                    TextView name = (TextView) footerItemLayout.findViewById(R.id.footer_name);
                    name.setText(footerItem.getTitle());
                    name.setContentDescription(footerItem.getContentDescription());

                    // The whole footer row is clickable here, while menu rows only react on their
                    // name text.
                    footerItemLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((ContainerActivity) getActivity()).goToURL(footerItem.getUrl(), true);
                        }
                    });

                    yourMallFooter.addView(footerItemLayout);
                }

            }
        }
    }

    /**
     * Lists every menu item whose parentId equals this fragment's parentId, in homepage order.
     */
    private void initMenuList() {

        if (StringUtils.isNotEmpty(parentId)) {

            List<Homepage.MenuItem> listMenuItem = new ArrayList<>();

            for (Homepage.MenuItem menuItem : homepage.getListMenuItem()) {
                // Exact match: a parentId of "1" does not pick items whose parent is "12" or "21".
                if (StringUtils.isNotEmpty(menuItem.getParentId()) && menuItem.getParentId().equals(parentId)) {
                    listMenuItem.add(menuItem);
                }
            }

            // Rows are added in homepage order; when nothing matches, yourMallList is left
            // untouched.
            if (!listMenuItem.isEmpty()) {
                for (final Homepage.MenuItem menuItem : listMenuItem) {

                    View listItemLayout = getActivity().getLayoutInflater().inflate(R.layout.your_mall_menulist, yourMallList, false);

                    TextView name = (TextView) listItemLayout.findViewById(R.id.menu_name);
                    name.setText(menuItem.getName());
                    // Screen readers get the generic name rather than the displayed name.
                    name.setContentDescription(menuItem.getGenericName());

                    name.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((ContainerActivity) getActivity()).goToURL(menuItem.getUrl(), true);
                        }
                    });

                    yourMallList.addView(listItemLayout);
                }
            }
        }
    }

    /**
     * One footer link: the visible label, the accessibility description and the URL opened on
     * click.
     */
    private static class FooterBean {
        private String title;
        private String contentDescription;
        private String url;

        FooterBean(String title, String contentDescription, String url) {
            this.title = title;
            this.contentDescription = contentDescription;
            this.url = url;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContentDescription() {
            return contentDescription;
        }

        public void setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
