/*
 * Lists store or restaurant categories, chosen by the TARGET argument, and opens an alphabetical
 * list for the category the user picks. onCreate reads the target, and afterSetContentView binds
 * the list and installs an adapter whose rows are CategoryItemView instances. It wires clicks to
 * log the choice and push an AlphabeticalListFragment, then loads the categories from
 * mDataManager. The loader shown before loading is removed on either a result or an error.
 */
package com.pritalia.ui.fragment.stores;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Category;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.CategoryItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class StoreCategoriesFragment extends PagerFragment {
    /**
     * LOG
     */
    private static Logger LOGGER = Logger
            .getLogger(StoreCategoriesFragment.class);

    @BindView(R.id.boutiques_list_cat_lv)
    ListView listView;

    private ListBaseAdapter<CategoryItemView, Category> adapter;
    /**
     * This default applies only when there are no arguments at all; arguments without a TARGET key
     * give "stores".
     */
    private String mTarget = "restaurants";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mTarget = getArguments().getString(StoreListFragment.TARGET, "stores");
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_boutiques_list_cat;
    }

    @Override
    public String getPagerTitle(Context context) {
        return context.getString(R.string.stores_menu_categories);
    }

    @Override
    protected String getAnalyticsActivityName() {
        String activityName;
        // Any target other than "restaurants" maps to the shop name, including unknown values.
        switch (mTarget){
            case "restaurants":
                activityName = "Restaurant List / Category";
                break;
            case "stores":
            default:
                activityName = "Shop List / Category";
                break;
        }
        return activityName;
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);
        adapter = new ListBaseAdapter<CategoryItemView, Category>(new ArrayList<Category>()) {
            @Override
            public CategoryItemView buildElementView(Context ctx) {
                return new CategoryItemView(ctx);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A "Click category" event with the category name is logged first, then a screen
                // view whose path is built from the category's generic name under restaurants or
                // stores.
                Category category = (Category) adapter.getItem(position);
                Bundle params = new Bundle();
                params.putString("Name", category.getName());
                Utils.logEvent(listView.getContext(), "Click category", params);

                if (mTarget.equals("restaurants")){
                    Analytics.getInstance(getContext()).screenView("restaurants/categories/" + category.getGenericName(),
                            "restaurants");
                }else {
                    Analytics.getInstance(getContext()).screenView("stores/categories/" + category.getGenericName(),
                            "stores");
                }
                // The new fragment gets the category and the same target, so it lists the same
                // kind of place.
                URContainerFragment alphabeticalListFragment = new AlphabeticalListFragment();
                Bundle args = new Bundle();
                args.putSerializable("CATEGORY_KEY", category);
                args.putSerializable(StoreListFragment.TARGET, mTarget);
                alphabeticalListFragment.setArguments(args);
                ((ContainerActivity) getActivity()).changeMainFragment(alphabeticalListFragment, true, true);
            }
        });

        showLoader();

        // Stays null when the target is neither value, and then no request is made.
        Observable<List<Category>> observableCategories = null;
        if (mTarget.equals("restaurants")){
            observableCategories = mDataManager.getRestaurantsCategories();
        }else if (mTarget.equals("stores")){
            observableCategories = mDataManager.getStoresCategories();
        }
        if(observableCategories != null){
            observableCategories.subscribe(new Subscriber<List<Category>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // On error the list keeps whatever it held, empty at first.
                    removeLoader();
                }

                @Override
                public void onNext(List<Category> categories) {
                    removeLoader();

                    // setDatas replaces the adapter's contents with the loaded categories.
                    adapter.setDatas(categories);
                }
            });
        }
    }
}
