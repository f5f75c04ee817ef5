/*
 * Screen that lists general application information. Once the container has set its layout, it
 * binds the ListView and logs an analytics screen view. It then turns each entry of the map from
 * AppInfosUtils into a row and gives the rows to an AccountSettingsAdapter.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.AppInfosUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AboutSettingsFragment extends URContainerFragment {

  @BindView(R.id.settingsList) ListView listView;


  @Override
  protected void afterSetContentView() {
    View view = getMainLayout();
    ButterKnife.bind(this, view);
    Analytics.getInstance(getContext()).screenView("practical_infos/info_app","general information");

    List<AccountSettingsRowBean> infoBeanList = new ArrayList<>();
    // A LinkedHashMap iterates in insertion order, so rows appear in the order the helper added
    // them. A null map leaves the list empty, and the adapter still gets set.
    LinkedHashMap<String, Integer> infos = AppInfosUtils.getApplicationInfos(getActivity());
    if (infos != null) {
      for (String key : infos.keySet()) {
        // Each row bean takes the Integer value first and the key string second.
        infoBeanList.add(new AccountSettingsRowBean(infos.get(key), key));
      }
    }
    AccountSettingsAdapter accountSettingsAdapter = new AccountSettingsAdapter(
        getActivity(), infoBeanList);
    listView.setAdapter(accountSettingsAdapter);
  }

  @Override
  public int getMainLayoutId() {
    return R.layout.fragment_account_settings;
  }

  @Override
  public String getTitle(Context ctx) {
    // The about string is formatted with an empty string as its single argument.
    return getString(R.string.about, "");
  }
}
