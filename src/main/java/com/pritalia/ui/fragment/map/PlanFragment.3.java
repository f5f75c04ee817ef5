package com.pritalia.ui.fragment.map;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.telmeno.smartparksample.smartpark.SmartPark;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PlanWSBean;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AlphabeticStoreAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.MapUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.InstallHelper;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMySurfaceView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func3;
import rx.functions.FuncN;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

	private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

	/* This object handles all the layer and camera management */
	protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;

	/* Configuration data for the map */
	protected Config mconfig;

	/* Handles the remote map manager calls */
	protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;

	/* Configuration of the remote map manager */
	private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;

	// Store view to display information on a store
	private VgDialogView mStoreDialogView;

	private VgMyConfigPreferences mConfigPreferences;

	protected boolean isNavigationMode;

	protected int currentFloor = -1;
	Point size = new Point();

	public static HashMap<Integer, String> layerNames = null;

	@BindView(R.id.visio_mapview)
	protected VgMySurfaceView mSurfaceView;
	@BindView(R.id.map_footer_floors)
	protected LinearLayout mapFooterFloors;
	@BindView(R.id.linear_footer_floors)
	protected LinearLayout frameFooterFloors;

	private int nbFloors;

	@BindView(R.id.btn_position_center)
	protected ImageView mcenterBtn;
	@BindView(R.id.red_picto_error)
	protected ImageView redPicto;

	private boolean isEmplacementPicto;
	protected String emplacementToSelect;
	private boolean comeFromFicheDetail;
	private boolean comeToSmartPark;

	protected View contentView;

	private List<Store> listAllStores;
	private List<Service> listServices;
	private List<Category> listCategories;
	private List<News> listPromotionNews;
	private List<Offer> listFidOffers;
	private News geolocatedEvent;

	private int navigationMode;

	private List<Store> listStores;
	private View itineraryListView;
	private View itineraryView;
	private Animation toBottom, toTop;
	private AlphabeticStoreAdapter storeAdapter;

	private TextView classicButton, fidelityButton;
	private View smartMapFilterView;

	private boolean isCriteriaInitialized;

	private boolean initiated;

	private boolean firstMove;

	/**
	 * Every open panel that matches is closed in the same press. The back press counts as handled
	 * if at least one was closed.
	 */
	@Override
	public boolean overrideBackPressed() {
		boolean override = false;
		if (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) {
			closeSmartMapFilterView();
			override = true;
		}
		// The store dialog is hidden only when neither itinerary view is showing. While one is
		// open, back closes the itinerary instead.
		if (mStoreDialogView != null && mStoreDialogView.isVisible() && itineraryListView != null
				&& itineraryView != null && itineraryListView.getVisibility() == View.GONE && itineraryView.getVisibility() == View.GONE) {
			mStoreDialogView.hide();
			override = true;
		}
		if (itineraryView != null && itineraryView.getVisibility() == View.VISIBLE) {
			closeSmartMapNavigationView();
			override = true;
		}
		if (itineraryListView != null && itineraryListView.getVisibility() == View.VISIBLE) {
			closeSmartMapNavigationView();
			override = true;
		}
		// Outside navigation mode and outside SmartPark, back collapses the expanded floor
		// buttons.
		if (mapFooterFloors.getVisibility() == View.VISIBLE && !isNavigationMode && !(this instanceof SmartParkFragment)) {
			animateFloorButtons(false, isNavigationMode, currentFloor);
			override = true;
		}
		return override;
	}

	@Override
	protected String getAnalyticsActivityName() {
		return "Maps";
	}

	@Override
	public View findViewById(int id) {
		// Returns null until afterSetContentView has stored the main layout.
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	protected void afterSetContentView() {
		// -1 means no floor has been chosen yet for this layout.
		currentFloor = -1;
		contentView = getMainLayout();
		ButterKnife.bind(this, contentView);
		// Location analytics and SmartPark start only when Telmeno is present and location is
		// enabled in the data manager.
		if (hasTelmeno()) {
			checkFeatureNeeds();
			if (mDataManager.hasEnabledLocation()) {
				AnalyticsLocationProvider.getInstance().init(getActivity());
				if (ContainerActivity.hasSmartpark()) {
					SmartPark.getInstance(getActivity()).setApiKey(Centre.getInstance().getConfig().getGeolocTelmenoApiKey());
					SmartPark.getInstance(getActivity()).enable();
				}
			}
		}
		if (!(this instanceof SmartParkFragment)) {
			Bundle b = new Bundle();
			b.putInt("mapUsageCount", Analytics.getInstance(getContext()).getMapUsageCount());
			Analytics.getInstance(getContext()).screenView("map", "smart map", b);
		}
		firstMove = true;
		if (getActivity() instanceof ContainerActivity) {
			((ContainerActivity) getActivity()).getToolbar().setBurgerColor(ContextCompat.getColor(getContext(), R.color.PRITALIA_GREEN));
			((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.GONE);
			if (hasTelmeno()) {
				if (getUtilisateur() != null && getUtilisateur().getProfilePicture() != null) {
					String url = getUtilisateur().getProfilePicture().getUrl();
					if (url != null) {
						addContactImage(getUtilisateur().getCustomerId(), url);
					}
				}
			} else {
				// Without Telmeno the centering button and error picto are hidden, and the floor
				// footer takes the full width.
				mcenterBtn.setVisibility(View.GONE);
				redPicto.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				frameFooterFloors.setLayoutParams(params);
			}

			Bundle args = getArguments();
			if (args != null && args.size() > 0 && args.containsKey("MAP_PLACE_KEY")) {
				emplacementToSelect = args.getString("MAP_PLACE_KEY");
				isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
				comeFromFicheDetail = true;
				// Opening on a given place keeps the camera from jumping to the user's position.
				disableMapCenteringOnUserLocation();
			}

			if (this instanceof SmartParkFragment) {
				comeToSmartPark = true;
				// MODE_MULTI_PROCESS lets these values be read when they are written from another
				// process.
				SharedPreferences smartParkPreferences = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
				// A launch from a notification uses the suggested parking position and ignores any
				// saved one. Otherwise the saved position is used only if it exists.
				if (getArguments() != null && getArguments().containsKey("openFromNotification")) {
					emplacementToSelect = smartParkPreferences.getString("smartparkSuggestedPosition", null);
				} else if (smartParkPreferences.contains("smartparkSavedPosition")) {
					emplacementToSelect = smartParkPreferences.getString("smartparkSavedPosition", null);
				}
				disableMapCenteringOnUserLocation();
			}

			if (hasTelmeno()) {
				setGeolocState(1);
				initiated = false;
				initGeoloc();
			} else {
				mcenterBtn.setVisibility(View.GONE);
				redPicto.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				frameFooterFloors.setLayoutParams(params);
			}

			listAllStores = new ArrayList<>();
			listServices = new ArrayList<>();
			listCategories = new ArrayList<>();
			listPromotionNews = new ArrayList<>();
			listFidOffers = new ArrayList<>();
			geolocatedEvent = new News();

			List<Observable<?>> observableList = new ArrayList<>();
			observableList.add(mDataManager.getStores(false));
			observableList.add(mDataManager.getRestaurants(false));
			// SmartPark needs only stores and restaurants, so the remaining lists are not
			// requested there.
			if (!(this instanceof SmartParkFragment)) {
				observableList.add(mDataManager.getServices(false));
				observableList.add(mDataManager.getNewsList(false));
				observableList.add(mDataManager.getOffers(false));
			}
			if (mconfig.getHasSmartart()) {
				observableList.add(mDataManager.getSmartArts());
			}

			// The map is loaded and checked for updates here only on a plain map entry. Entries
			// from SmartPark, a detail sheet or loyalty skip this step.
			if (!(this instanceof SmartParkFragment) && !comeFromFicheDetail
					&& (getArguments() == null || !getArguments().getBoolean("fromLoyalty", false))) {
				chargementPlanRenlevex();
				checkMapUpdate();
				getActivity().invalidateOptionsMenu();
			}

			// Wait for every web service before handling the results together
			Observable.combineLatest(observableList, new FuncN<PlanWSBean>() {
				@Override
				public PlanWSBean call(Object... args) {
					PlanWSBean holder = new PlanWSBean();
					holder.setArgs(args);
					return holder;
				}
			}).subscribe(new Subscriber<PlanWSBean>() {
				@Override
				public void onCompleted() {
					displayEventInterstitial();
				}

				@Override
				public void onError(Throwable e) {
					LOGGER.e("onError", e);
					chargementPlanRenlevex();
				}

				@Override
				public void onNext(PlanWSBean holder) {
					allWSLoaded(holder);
				}
			});

			toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			// fillAfter keeps the view at its final position. Interaction is blocked while the
			// slide runs.
			toTop.setFillAfter(true);
			toTop.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					((ContainerActivity) getActivity()).hideToolbar();
					ContainerActivity.blockInterraction = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ContainerActivity.blockInterraction = false;
				}
			});

			toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
			toBottom.setFillAfter(true);
			toBottom.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					ContainerActivity.blockInterraction = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (smartMapFilterView != null) {
						smartMapFilterView.clearAnimation();
						smartMapFilterView.setVisibility(View.GONE);
					}
					// The toolbar is restored after the slide-down unless navigationMode is 1.
					if (navigationMode != 1) {
						((ContainerActivity) getActivity()).restoreToolBar();
					}
					ContainerActivity.blockInterraction = false;
				}
			});

			storeAdapter = new AlphabeticStoreAdapter(getActivity(), new ArrayList<>());
			// The adapter list is restaurants first, then stores, then establishments. It is
			// refreshed on every emission of any of the three sources.
			Observable.combineLatest(mDataManager.getRestaurants(false), mDataManager.getStores(false), mDataManager.getEstablishments(false),
					new Func3<ListWithCategoryResult<Restaurant>, ListWithCategoryResult<Store>, ListWithCategoryResult<Store>, Object>() {
						@Override
						public List<Store> call(ListWithCategoryResult<Restaurant> restaurantList, ListWithCategoryResult<Store> storeList, ListWithCategoryResult<Store> establishmentList) {
							List<Store> stores = new ArrayList<>();
							stores.addAll(restaurantList.getItems());
							stores.addAll(storeList.getItems());
							stores.addAll(establishmentList.getItems());
							return stores;
						}
					}).subscribe(new Subscriber<Object>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onNext(Object listStores) {
					storeAdapter.updateDatas((List) listStores);
				}
			});
		}
	}

	protected void loadDefaultFloor() {
		int smartParkInitialPosition;
		if (this instanceof SmartParkFragment) {
			smartParkInitialPosition = mconfig.getSmartParkInitialPosition();
		} else {
			smartParkInitialPosition = mconfig.getMapinitialposition();
		}
		// The floor comes from the SmartPark initial position in SmartPark and from the map
		// initial position otherwise.
		changeFloor(smartParkInitialPosition, false);
		// currentFloor is updated after changeFloor, so changeFloor still sees the previous value.
		currentFloor = smartParkInitialPosition;
		mLayerAndCameraHandler.switchToDetailedView(false);
	}

	private void checkParams() {
		Bundle args = getArguments();
		if (args != null && args.size() > 0) {
			if (args.containsKey("MAP_PLACE_KEY")) {
				emplacementToSelect = args.getString("MAP_PLACE_KEY");
				isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
				comeFromFicheDetail = true;
				disableMapCenteringOnUserLocation();
				mLayerAndCameraHandler.switchToDetailedView(false);
				if (emplacementToSelect != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The runnable runs later on the UI thread, so the field is checked
							// again before use.
							if (emplacementToSelect != null) {
								if (PlanFragment.this instanceof SmartParkFragment) {
									selectEmplacement(emplacementToSelect);
								} else {
									// Several places may be given, separated by ';'
									List<String> emplacements = Arrays.asList(emplacementToSelect.split(";"));
									selectAndColorizeEmplacements(emplacements);
								}
								// Cleared so the same place is selected only once.
								emplacementToSelect = null;
							}
						}
					});
				} else {
					String floorsWithParking = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS)
							.getString("floorsWithParking", null);
					// Every floor whose name matches the parking list calls changeFloor. Later
					// matches overwrite earlier ones, so the highest-index parking floor ends up
					// selected. With no saved parking floors no floor change happens.
					for (int i = 0; i < nbFloors; i++) {
						if (StringUtils.isNotEmpty(floorsWithParking) && MapUtils.isFloorContainsParking(floorsWithParking, layerNames.get(i))) {
							changeFloor(i, false);
							currentFloor = i;
						}
					}
				}
			} else if (args.containsKey("promos")) {
				final String wichPromos = args.getString("promos");
				if (StringUtils.isNotEmpty(wichPromos)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (smartMapFilterView == null) {
								// A ViewStub can be inflated only once, so the inflated view is
								// kept and reused on later calls.
								smartMapFilterView = ((ViewStub) findViewById(R.id.smartmap_filter_import)).inflate();
							}
							classicButton = (TextView) findViewById(R.id.classic);
							fidelityButton = (TextView) findViewById(R.id.fidelity);
							// An unrecognised value selects no button, but the filter is still
							// re-run.
							switch (wichPromos) {
								case "offers":
									classicButton.setSelected(true);
									break;
								case "fid":
									fidelityButton.setSelected(true);
									break;
								case "all":
									classicButton.setSelected(true);
									fidelityButton.setSelected(true);
									break;
								default:
									break;
							}
							// Resetting this flag makes filterShops rebuild its criteria from the
							// buttons just selected.
							isCriteriaInitialized = false;
							filterShops();
							getActivity().invalidateOptionsMenu();
						}
					});
				}
			}
		}
	}

	/**
	 * CHARGER EN LOCAL LA DERNIERE CARTE DISPONIBLE
	 */
	protected void chargementPlanRenlevex() {

		VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
		lEmbeddedMapConfig.mSecret = Centre.getInstance().getConfig().getMapRenlevexSecret();
		lEmbeddedMapConfig.mConfigurationFile = "";
		// The version is empty when the fragment has no activity.
		lEmbeddedMapConfig.mVersion = getActivity() != null ? Utils.getMapVersionFromFile(this.getActivity()) : "";

		mConfigPreferences = VgMyConfigPreferences.getFromPreferences(getActivity());
		// The embedded map configuration wins when nothing is stored yet or when the stored
		// version is older than the one shipped with the app. Otherwise the stored configuration,
		// possibly from a network update, is kept.
		if (mConfigPreferences == null || isMapVersionOlderThanVersion(mConfigPreferences.mVersion, lEmbeddedMapConfig.mVersion)) {
			mConfigPreferences = lEmbeddedMapConfig;
		}

		loadLocalMap(mConfigPreferences);
	}

	protected void checkMapUpdate() {

		if (Utils.isInternetConnected(getActivity())) {

			// The update check runs off the UI thread, so loadMapFromNetwork must post any UI work
			// back to it.
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							loadMapFromNetwork();
						}
					}
			).start();

		}
	}

	public void loadMapFromNetwork() {

		LOGGER.d("recherche de mise \u00e0 jour de la map");

		// The remote manager is built on the first call and reused after that, so config changes
		// made later are not picked up.
		if (mVgMyRemoteMapManager == null) {
			mRemoteMapManagerConfig = new VgMyRemoteMapManager.VgMyRemoteMapManagerConfig();
			String lMapName = Centre.getInstance().getConfig().getVisioConfig().getMapName();
			mRemoteMapManagerConfig.mServerURL = Centre.getInstance().getConfig().getVisioConfig().getMapHost();
			mRemoteMapManagerConfig.mHash = Centre.getInstance().getConfig().getVisioConfig().getMapHash();
			mRemoteMapManagerConfig.mHashSlotIndexFilename = Centre.getInstance().getConfig().getVisioConfig().getHashSlotIndexFilename();
			mRemoteMapManagerConfig.mCallback = new VgMyControllerRemoteMapManagerCallback(lMapName);
			String lStoragePath = getPathStorage();
			String lTempPath = getPathTemp();
			mVgMyRemoteMapManager = new VgMyRemoteMapManagerImpl(this, mSurfaceView.getApplication(), mRemoteMapManagerConfig, lStoragePath, lTempPath);

		}

		// A false return from list() means the request could not be started. Both a toast and an
		// error message are then shown.
		if (!mVgMyRemoteMapManager.list()) {
			LOGGER.e("erreur lors de la recherche de mise \u00e0 jour de la map : pb de conf pour l'appel ws de liste");
			Analytics.getInstance(getContext()).error();
			// May be called from a background thread, so the toast is shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), getString(R.string.map_list_error_generic), Toast.LENGTH_LONG).show();
				}
			});
			displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);

		}
	}

	public void loadLocalMap(VgMyConfigPreferences pConfig) {

		// An empty configuration file name means no map is installed yet. The embedded
		// configuration always sets it to "", so the first load goes through InstallHelper instead
		// of loadMap.
		if (pConfig.mConfigurationFile.length() > 0) {
			LOGGER.d("chargement de la map from les SharedPref....");
			loadMap(pConfig);
		} else {
			if (getActivity() != null) {
				Intent lIntent = new Intent(getActivity(), InstallHelper.class);
				lIntent.putExtra("preferenceID", "preferenceFile");

				LOGGER.d("premiere installation de la map....");
				// The loader is not shown in SmartPark. removeLoader is still called when the
				// install finishes.
				if(!(PlanFragment.this instanceof SmartParkFragment)){
					showLoader();
				}
				InstallHelper installHelper = new InstallHelper(this.getActivity(), new InstallHelper.MapInstallListener() {
					@Override
					public void installFinished(int result, Intent data) {
						// The install callback can arrive after the fragment is detached.
						// getActivity() would then be null, so nothing is touched unless the
						// fragment is still added.
						if (isAdded()) {
							removeLoader();
							if (result == Activity.RESULT_OK) {
								LOGGER.d("installation termin\u00e9e");
								SharedPreferences lPrefs = getActivity().getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
								// Falls back to "vg_config.xml" when the installer left no entry
								// under "vg_config_xml".
								mConfigPreferences.mConfigurationFile = lPrefs.getString("vg_config_xml", "vg_config.xml");

								// Verify if we can load the new map
								if (verifyMyMap(mConfigPreferences)) {

									// If so, save the configuration and load the map
									mConfigPreferences.save(getActivity());
									loadMap(mConfigPreferences);
								}

							} else {
								LOGGER.e("erreur lors de l'installation");

							}
						}
					}
				});
				installHelper.startInstall(lIntent);
			}
		}
	}

}
