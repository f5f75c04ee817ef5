/*
 * Runs the search screen: it loads restaurants, stores and establishments into one list, filters
 * it by word-start matching as the user types, and shows exactly one of four panels (hint,
 * loading, results, no results). Before the list arrives, typed text shows the loading panel, and
 * the first emission then filters by whatever is already in the bar. The search field is the
 * action bar's custom view, shown and focused in onResume and hidden again in onPause. Analytics
 * events for reset, deletion, cancellation and deeplinks fire only after a search that found
 * nothing.
 */
package com.pritalia.ui.fragment.search;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.SearchMenu;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.SearchAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.pritalia.ui.fragment.stores.StoreListFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.CustomSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func3;

public class SearchFragment extends URContainerFragment implements TextWatcher{

    private static final Logger LOGGER = Logger.getLogger(SearchFragment.class);

    //------------------------------------------------------------------------------
    //region VIEWS
    //------------------------------------------------------------------------------

    @BindView(R.id.hint)
    View hintLayout;

    @BindView(R.id.loading)
    View loadingLayout;

    @BindView(R.id.list_stores)
    ListView listViewStores;

    @BindView(R.id.no_results)
    View noResultsLayout;

    @BindView(R.id.search_menu_line1)
    LinearLayout searchMenuLine1;

    @BindView(R.id.search_menu_line2)
    LinearLayout searchMenuLine2;

    @BindView(R.id.search_minor_menus)
    LinearLayout searchMinorMenu;

    //endregion

    //------------------------------------------------------------------------------
    //region ATTRIBUTES
    //------------------------------------------------------------------------------

    SearchAdapter searchAdapter;

    /**
     * Combined list from all three sources; stays null until the first load emits, which
     * afterTextChanged and filterStores use as the not-loaded signal.
     */
    List<Store> listStores;

    /**
     * Taken from the activity's action bar custom view, so the search field belongs to the
     * activity and is shared with it.
     */
    CustomSearchView customSearchView;
    EditText searchBar;

    // Analytics
    private boolean sendEventAnalytics;
    /**
     * Length of the current run of consecutive deletions; any edit that does not shrink the text
     * resets it to 0.
     */
    private int countDeletion;
    /**
     * Query saved when the view is destroyed, so a later deeplink click with an empty bar can
     * still report what was searched.
     */
    private String deletedWrittenText;

    /**
     * Last panel shown; starts null, so the first displayScreen call always counts as a change.
     */
    private Screen currentScreen;

    //endregion

//------------------------------------------------------------------------------
    //region INHERITANCE
    //------------------------------------------------------------------------------

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        // Binding must come before displayScreen below, which touches the bound panels.
        ButterKnife.bind(this, v);

        sendEventAnalytics = false;
        countDeletion = 0;

        displayScreen(Screen.HOMEPAGE);

        /** Search Bar customization */
        customSearchView = (CustomSearchView) ((ContainerActivity)getActivity()).getSupportActionBar().getCustomView();

        searchBar = customSearchView.getSearchField();
        searchBar.addTextChangedListener(this);

        // Any inserted chunk holding a character other than a letter, digit, space, apostrophe or
        // ampersand is dropped whole, so pasting "a.b" inserts nothing; returning null keeps the
        // chunk unchanged.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && source.charAt(i) != '\'' && source.charAt(i) != '&') {
                        return "";
                    }
                }
                return null;
            }
        };

        searchBar.setFilters(new InputFilter[]{filter});

        ImageView crossIcon = (ImageView)customSearchView.findViewById(R.id.menu_ivSearchReset);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset event is only sent while the last search had no results.
                if (sendEventAnalytics) Analytics.getInstance(getContext()).searchReset(searchBar.getText().toString());
                searchBar.setText("");
            }
        });

        /** Call to build the noResult page */
        if(Centre.getInstance().getLinks()!=null && Centre.getInstance().getLinks().getSearchMenu()!=null) {
            // The menus are built once here, so a search menu that arrives later is never shown.
            buildNoResultPage(Centre.getInstance().getLinks().getSearchMenu());
        }

        // Listener to open the stores page
        listViewStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStorePage(position);
            }
        });

        /** Get All stores of the center, the list will be sent to the adapter */
        Observable.combineLatest(
                mDataManager.getRestaurants(false),
                mDataManager.getStores(false),
                mDataManager.getEstablishments(false),
                new Func3<ListWithCategoryResult<Restaurant>, ListWithCategoryResult<Store>, ListWithCategoryResult<Store>, Object>() {
                    // Restaurants are added to a List<Store>, which relies on Restaurant being a
                    // Store; the order is restaurants, then stores, then establishments.
                    @Override
                    public List<Store> call(ListWithCategoryResult<Restaurant> restaurantList,
                                                          ListWithCategoryResult<Store> storeList,
                                                          ListWithCategoryResult<Store> establishmentList){

                        List<Store> stores = new ArrayList<Store>();

                        stores.addAll(restaurantList.getItems());
                        stores.addAll(storeList.getItems());
                        stores.addAll(establishmentList.getItems());

                        return stores;
                    }

                })
        .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LOGGER.e("Error loading the stores");
                displayScreen(Screen.NO_RESULTS);
            }

            @Override
            public void onNext(Object list) {
                // combineLatest emits again whenever any source emits after all three have, and
                // each emission replaces the list and adapter and refilters the current text.
                listStores = (List<Store>) list;

                searchAdapter = new SearchAdapter(getContext(), listStores);
                listViewStores.setAdapter(searchAdapter);
                // Applies any query typed while loading, which had left the loading panel showing.
                filterStores(searchBar.getText().toString());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // We slide the content view and not the head view
        getActivity().getWindow().setSoftInputMode(0x10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the mall title, reveals and focuses the search field and opens the keyboard;
        // onPause reverses each step.
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ContainerActivity activity = (ContainerActivity) getActivity();

            activity.setActionBarSearchingMode(true);
            activity.getMallTitle().setVisibility(View.GONE);

            if (activity.getSupportActionBar() != null) {
                customSearchView.setVisibility(View.VISIBLE);
                searchBar.requestFocus();

                // Display the Keyboard
                activity.showSoftKeyboard();
            }

            ((ContainerActivity)getActivity()).getToolbar().setNavigationIcon(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Besides undoing onResume, this sets the window back to the other soft-input mode that
        // onStart changed.
        removeLoader();
        // We slide the head view and not the content view
        getActivity().getWindow().setSoftInputMode(0x0020);
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ContainerActivity activity = (ContainerActivity) getActivity();

            activity.getMallTitle().setVisibility(View.VISIBLE);

            activity.hideSoftKeyboard();
            customSearchView.setVisibility(View.GONE);
            activity.setActionBarSearchingMode(false);

            // Restores the profile icon only when no icon is set, so an icon set elsewhere
            // meanwhile is kept.
            if(activity.getToolbar().getNavigationIcon()==null)
                activity.getToolbar().setNavigationIcon(R.drawable.ico_profile);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ContainerActivity activity = (ContainerActivity) getActivity();

            activity.getMallTitle().setVisibility(View.VISIBLE);
        }

        // Saved before clearing because clearing empties the bar; the listener is still attached,
        // so the clear also runs afterTextChanged and returns to the hint panel.
        deletedWrittenText = searchBar.getText().toString();
        searchBar.setText("");
        searchBar.removeTextChangedListener(this);
    }

    @Override
    public boolean overrideBackPressed(){
        // The cancellation event is sent before the bar is cleared so it carries the abandoned
        // query; returning false leaves the back press for normal handling.
        super.overrideBackPressed();
        sendCancellationEvent();
        searchBar.setText("");
        return false;
    }

    /**
     * Counts consecutive deletions and sends the character suppression event
     * on the first deletion after a search without results
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count > after means characters were removed, for example one backspace gives count 1 and
        // after 0.
        if (count > after){
            countDeletion++;
        }else{
            countDeletion = 0;
        }

        // Fires once per no-results search, on the first deletion of a run: after "xyz" finds
        // nothing, the first backspace sends "xyz" (s is still the old text) and clears the flag,
        // so later backspaces send nothing.
        if(sendEventAnalytics && count > after && countDeletion == 1){
            Analytics.getInstance(getContext()).searchCharacterSuppression(s.toString());
            sendEventAnalytics = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty and shows the hint panel.
        if(s.toString().trim().length() == 0){
            displayScreen(Screen.HOMEPAGE);
        } else if(listStores==null) {
            displayScreen(Screen.LOADING);
        }
        else{
            filterStores(s.toString());
        }
    }

    /**
     * Search the writtenText contained in the stores titles
     * @param writtenText: the text entered by the user
     */
    private void filterStores(String writtenText){
        // If stores were not loaded yet or the searchbar is empty, we don't filter
        if(listStores==null || !StringUtils.isNotEmpty(writtenText)) return;

        // Only leading whitespace is removed; trailing spaces stay in the pattern, so "bur " needs
        // a space after "bur".
        final String txt = writtenText.replaceAll("^\\s+",""); // remove the spaces at the start of the pattern
        if(StringUtils.isEmpty(txt) || txt.equals("")) return;

        // Filter
        String regex = "^([^ ]* )*"+ txt + ".*$"; // We compile the regex in case insensitive mode
        int searchedStoresCount = searchAdapter.filter(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));

        searchAdapter.notifyDataSetChanged();

        // A search with results clears the no-results flag; a search with none sets it, enabling
        // the deletion, reset and cancellation events.
        if(searchedStoresCount>0) {
            displayScreen(Screen.RESULTS);
            sendEventAnalytics = false;
        }
        else {
            displayScreen(Screen.NO_RESULTS);
            sendEventAnalytics = true;
        }
    }

    private void buildNoResultPage(SearchMenu searchMenu)
    {
       // More than four major items use two rows: indexes 0 to 2 go to the first row and all the
       // rest to the second, so six items split three and three. Four or fewer share one row with
       // a different button layout.
       if(searchMenu.getMajorMenus().size()>4) {      // If we have to make 2 lines of items

            searchMenuLine1.setVisibility(View.VISIBLE);
            searchMenuLine2.setVisibility(View.VISIBLE);

           for(int i=0; i<searchMenu.getMajorMenus().size(); i++) {
                final SearchMenu.Item item = searchMenu.getMajorMenus().get(i);

                // We choose in which line the button is
                LinearLayout lineToAddButton;
                if(i<3) lineToAddButton=searchMenuLine1;
                else lineToAddButton=searchMenuLine2;

                // Inflating against the chosen row without attaching gives the button that row's
                // layout params; addView below then attaches it.
                View menuButton = getActivity().
                        getLayoutInflater().
                        inflate(R.layout.button_menu6, lineToAddButton, false);

                ImageUtils.loadImageIntoView(getContext(), (ImageView) menuButton.findViewById(R.id.menu_image), item.getImage());
                ((TextView) menuButton.findViewById(R.id.menu_title)).setText(item.getName());

               // Elevation exists only from Lollipop, so older devices get flat buttons.
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                   menuButton.setElevation(8.0F);
               }

                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOnDeeplink(item);
                    }
                });

                lineToAddButton.addView(menuButton);
            }
        }
        else {  // Only one line
           searchMenuLine1.setVisibility(View.VISIBLE);
           searchMenuLine2.setVisibility(View.GONE);

            for(final SearchMenu.Item item : searchMenu.getMajorMenus()) {
                View menuButton = LayoutInflater.from(getContext()).inflate(R.layout.button_menu4, searchMenuLine1, false);
                ImageUtils.loadImageIntoView(getContext(), (ImageView) menuButton.findViewById(R.id.menu_image), item.getImage());
                ((TextView) menuButton.findViewById(R.id.menu_title)).setText(item.getName());

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    menuButton.setElevation(8.0F);
                }

                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOnDeeplink(item);
                    }
                });

                searchMenuLine1.addView(menuButton);
            }
        }

        // Minor links become plain text views with 19dp side padding and 36dp bottom padding; with
        // no minor items the whole minor container is hidden.
        if(Utils.isNotEmptyList(searchMenu.getMinorMenus()))
        {
            for(final SearchMenu.Item item : searchMenu.getMinorMenus()) {
                TextView minorMenuTextView = new TextView(getContext());
                minorMenuTextView.setPadding(Utils.convertDpToPixels(19.0F,getResources()),0,Utils.convertDpToPixels(19.0F,getResources()),Utils.convertDpToPixels(36.0F,getResources()));
                minorMenuTextView.setText(item.getName());
                minorMenuTextView.setTextColor(getResources().getColor(R.color.BLACK));
                minorMenuTextView.setTextSize(14);
                minorMenuTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOnDeeplink(item);
                    }
                });
                searchMinorMenu.addView(minorMenuTextView);
            }
        }
        else searchMinorMenu.setVisibility(View.GONE);
    }

    private void openStorePage(int position) {
        // Reads the item from the list view's adapter at the tapped position, so it follows the
        // adapter's filtered contents.
        Object o = listViewStores.getItemAtPosition(position);

        if (o != null) {
            Store store = (Store)o;

            URContainerFragment f = new StoreDetailFragment();

            final Bundle args = new Bundle();
            args.putString("STORE_ID", store.getId());
            args.putBoolean("FROM_RESEARCH", true);

            // Restaurant is checked first, so a restaurant is targeted as a restaurant even if it
            // also reports being an establishment.
            if (store instanceof Restaurant) {
                args.putString(StoreListFragment.TARGET, "restaurants");
            }else if(store.isEstablishment()) {
                args.putString(StoreListFragment.TARGET, "establishments");
            }else{
                args.putString(StoreListFragment.TARGET, "stores");
            }

            // reset the search bar for the next round
            searchBar.setText("");

            f.setArguments(args);
            ((ContainerActivity)getActivity()).changeMainFragment(f, true, true);
        }
    }

    private void displayScreen(Screen screen) {

        // Hiding all four panels first guarantees only the selected one stays visible.
        hintLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listViewStores.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.GONE);

        switch (screen) {
            case HOMEPAGE:
                hintLayout.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case RESULTS:
                listViewStores.setVisibility(View.VISIBLE);
                break;
            case NO_RESULTS:
                noResultsLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The search home screen view is logged only when entering HOMEPAGE from another panel:
        // clearing after results logs once, but clearing an already empty bar logs nothing.
        if (!screen.equals(currentScreen)) {
            switch (screen) {
                case HOMEPAGE:
                    Analytics.getInstance(getContext()).screenView("search/home", "search");
                    break;
                default:
                    break;
            }
        }

        currentScreen = screen;
    }

    //------------------------------------------------------------------------------
    // region COMPANION FUNCTIONS
    //------------------------------------------------------------------------------

    private void clickOnDeeplink(SearchMenu.Item item){

        if(getActivity() instanceof ContainerActivity)
        {
            ContainerActivity activity = ((ContainerActivity)getActivity());
            activity.goToURL(item.getUrl(),true);
            // Falls back to the query saved in onDestroyView when the bar is empty.
            Analytics.getInstance(getContext()).deeplinkSearch(item.getGenericName(),searchBar.getText().toString().equals("") ? deletedWrittenText : searchBar.getText().toString());
        }
    }

    public void sendCancellationEvent(){
        // Sent only when the last search had no results.
        if(sendEventAnalytics){
            Analytics.getInstance(getContext()).searchCancellation(searchBar.getText().toString());
        }
    }

    private enum Screen { HOMEPAGE, LOADING, RESULTS, NO_RESULTS }

    //endregion

    //endregion
}
