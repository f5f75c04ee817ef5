package com.pritalia.ui.fragment.map;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.PlanWSBean;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.libVisioMove;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func3;

public class PlanFragment extends URContainerFragment implements
		VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

	private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

	/** The surface view of Renlevex */
	@BindView(R.id.visio_mapview)
	protected VgMySurfaceView mSurfaceView;
	/** The texture loader of Renlevex */
	protected VgMyTextureLoader mTextureLoader;
	/** The geometry manager of Renlevex */
	protected VgMyGeometryManager mGeometryManager;
	/** The Basic Application controller of renlevex */
	protected VgMyBasicApplicationController mBasicAppController;
	/** The StackLayerAndCamera handler for renlevex */
	protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
	/** Flag used to detect first activity startup */
	protected boolean mIsStartUp = true;

	protected Config mconfig;

	private List<Store> listStores;

	private List<Store> listAllStores;

	private List<Offer> listFidOffers;
	private List<String> smartArtLocationsList;

	private List<PieceOfArt> smartArtList;

	private List<News> listPromotionNews;

	private List<Service> listServices;

	private List<Category> listCategories;

	private News geolocatedEvent;
	protected boolean isNavigationMode;

	/** The renlevex interface to manipulate map */
	private VgIMapModule lMapModule;

	protected boolean isMapLoaded;
	/** To store each floor and its name */
	public static HashMap<Integer, String> layerNames = null;

	protected int currentFloor = -1;


	Point size = new Point();

	private boolean oneFloor;

	@BindView(R.id.floor_selector)
	protected RelativeLayout floorSelector;

	@BindView(R.id.btn_floor_selector)
	protected ImageView btnFloorSelector;

	@BindView(R.id.txt_floor_selector)
	protected TextView txtFloorSelector;

	@BindView(R.id.floor_title)
	protected TextView floor_title;

	protected SharedPreferences settings;
	private int nbFloors;
	private boolean btnFloorAnimated; // To keep track of the flore button animation

	private boolean comeFromFicheDetail;

	/**
	 * Position of each floor by its name
	 */
	private HashMap<String, Integer> layerPositions = null;

	private boolean isAnimationInProgress;

	/**
	 * Load the map
	 * @param pConfig A VgMyConfigPreferences object
	 */
	public void loadMap(final VgMyConfigPreferences pConfig)
	{
		// We add ourselves as a listener to the surface view, to be notified
		// of application lifecycle changes
		mSurfaceView.addSurfaceViewListener(this);
		mSurfaceView.setVisibility(View.VISIBLE);
		// Everything that touches the VisioMove engine runs on the GL thread, so UI changes
		// further down are posted back with runOnUiThread.
		mSurfaceView.queueEvent(new Runnable() {

            @Override
			public void run() {
				// We instantiate all our objects
				createLocalObjects();

				// We submit our configuration to our basic controller
				mBasicAppController.setConfigurationFile(pConfig.mConfigurationFile);

				mBasicAppController.setLicenseUrl(pConfig.mLicenseURL);

                mBasicAppController.setSecretCode(pConfig.mSecret);


				// We call setup on the basic app controller
				// and break if it returns false
				if (!(mBasicAppController.setup()))
					return;

				// Once VisioMove is started, we can resume rendering
				mSurfaceView.resumeRendering();

				// We setup all VisioMove Blocks
				setupAppBlocks();

				VgIModuleManager lModuleManager = mSurfaceView
						.getApplication().editModuleManager();

				if (lModuleManager != null) {

					VgIModule lModule = lModuleManager.queryModule("Map");

					if (lModule != null) {
						lMapModule = libVisioMove.castToIMapModule(
								lModule);
					}
				}

				VgLayerVector lLayers = mSurfaceView.getApplication()
						.editEngine().editLayerManager()
						.editLayers();

				// layerNames is static and shared by all instances, so it is cleared and refilled
				// rather than replaced on each load.
				if (layerNames == null) {
					layerNames = new HashMap<>();
				} else {
					layerNames.clear();
				}

				if (layerPositions == null) {
					layerPositions = new HashMap<>();
				} else {
					layerPositions.clear();
				}

				// With no layers the configuration is treated as unusable, and none of the floor,
				// default-floor or parameter steps run.
				if (lLayers.size() == 0) {
					displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);

				} else {

					// With a single layer, the floor selector and title are hidden because there
					// is nothing to switch between.
					if (lLayers.size() == 1 && btnFloorSelector != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

                                oneFloor = true;

                                floorSelector.setVisibility(View.GONE);
								floor_title.setVisibility(View.GONE);
							}
						});
					}

					// Builds two maps that are inverses of each other: index to name and name to
					// index. Layer names are assumed to be unique, because a duplicate name would
					// keep only the last index.
					for (int i = 0; i < lLayers.size(); i++) {
						layerNames.put(i, lLayers.get(i).getName());
						layerPositions.put(lLayers.get(i).getName(), i);
					}

					nbFloors = (int) lLayers.size();

					initFloorFooter();
					if (mIsStartUp)

					{
						LOGGER.i("Version du SDK Renlevex (VisioMove) : " + mSurfaceView
								.getApplication().editEngine()
								.editLicenseManager().getVersion());

						mIsStartUp = false;
					}

					isMapLoaded = true;

					// The fetch only runs once per raised "isMapUpdated" flag, because the flag is
					// cleared right after. The flag is cleared synchronously, before the posted
					// fetch has run or produced data.
					if (settings.getBoolean("isMapUpdated", false)) {

						runOnUiThread(new Runnable() {

							public void run() {
								// Both lists are reset before the combined fetch, because
								// allWSLoaded appends to them rather than replacing them.
								listAllStores = new ArrayList<>();
								listCategories = new ArrayList<>();

								// combineLatest emits again whenever any of the three sources
								// emits, so allWSLoaded can run more than once per fetch and
								// append the same items again.
								Observable.combineLatest(
										mDataManager.getStores(false),
										mDataManager.getRestaurants(false),
										mDataManager.getServices(false),
										new Func3<ListWithCategoryResult<Store>, ListWithCategoryResult<Restaurant>, ListWithCategoryResult<Service>, PlanWSBean>() {

											@Override
											public PlanWSBean call(
													ListWithCategoryResult<Store> stores,
													ListWithCategoryResult<Restaurant> restaurants,
													ListWithCategoryResult<Service> services) {

												PlanWSBean planWSBean = new PlanWSBean();
												planWSBean.setStores(stores);
												planWSBean.setRestaurants(restaurants);
												planWSBean.setServices(services);

												return planWSBean;
											}
										}).subscribe(new Subscriber<PlanWSBean>() {
									@Override
									public void onCompleted() {

									}

									@Override
									public void onError(Throwable e) {

									}

									@Override
									public void onNext(PlanWSBean planWSBean) {

										allWSLoaded(planWSBean);
									}
								});
							}
						});
						settings.edit()
								.putBoolean("isMapUpdated",
										false).apply();
					}

					// When arriving from a detail sheet, the default floor is skipped, which
					// leaves the floor choice to whatever follows.
					if (!comeFromFicheDetail) {
						loadDefaultFloor();
					}

					checkParams();
				}

			}
		});

	}
	/**
	 * Merges a loaded PlanWSBean into the fragment's lists. Each part is skipped when null, and
	 * categories are kept only when they hold items. listAllStores, listServices,
	 * listPromotionNews and listFidOffers must already exist here, since only listCategories and
	 * smartArtLocationsList are created in this method. If several news items are geolocated
	 * events, the last one wins.
	 */
	public void allWSLoaded(PlanWSBean planWSBean) {
        if(listCategories == null) {
            listCategories = new ArrayList<>();
        }

        if(planWSBean.getStores() != null){
			listAllStores.addAll(planWSBean.getStores().getItems());
			if(Utils.isNotEmptyList(planWSBean.getStores().getCategories())) {
				for(Category category : planWSBean.getStores().getCategories()){
					if(Utils.isNotEmptyList(category.getItems())) {
						listCategories.add(category);
					}
				}
			}
		}

		if(planWSBean.getRestaurants() != null){
			listAllStores.addAll(planWSBean.getRestaurants().getItems());
			if(Utils.isNotEmptyList(planWSBean.getRestaurants().getCategories())) {
				for(Category category : planWSBean.getRestaurants().getCategories()){
					if(Utils.isNotEmptyList(category.getItems())) {
						listCategories.add(category);
					}
				}
			}
		}

		if(planWSBean.getServices() != null){
			listServices.addAll(planWSBean.getServices().getItems());
		}

		if(planWSBean.getNews() != null){
			for(News newsItem : planWSBean.getNews().getItems()){
				if(newsItem.getCategory() != null) {
					if (newsItem.getCategory().getCode() == NewsType.PROMOTIONS.getCode()) {
						listPromotionNews.add(newsItem);
					}
					if (newsItem.getCategory().getCode() == NewsType.GEOLOCATED_EVENT.getCode()) {
						geolocatedEvent = newsItem;
					}
				}
			}
		}

		if(planWSBean.getOffers() != null){
			for(Offer offer : planWSBean.getOffers()){
				if(offer.getStoreId() != null){
					listFidOffers.add(offer);
				}
			}
		}

		if(planWSBean.getPiecesOfArt() != null){
			smartArtList = planWSBean.getPiecesOfArt();

			smartArtLocationsList = new ArrayList<>();
			for(PieceOfArt art : smartArtList){
				if(Utils.isNotEmptyList(art.getLocations())){
					for(String location : art.getLocations()){
						smartArtLocationsList.add(location);
					}
				}
			}
		}

		// listStores points at the same list object as listAllStores, not a copy.
		listStores = listAllStores;

		retrieveAllStoresWithOffers();


		chargementPlanRenlevex();

		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Fades a view in when it is GONE (400 ms) and out otherwise (200 ms). Calls made while an
	 * animation is running are ignored, and interaction through ContainerActivity is blocked until
	 * it ends.
	 */
	protected void toggleViewFading(final View view) {
		if (!isAnimationInProgress) {
			int animationType = android.R.anim.fade_out;
			long duration = 200;
			if (view.getVisibility() == View.GONE) {
				animationType = android.R.anim.fade_in;
				view.setVisibility(View.VISIBLE);
				duration = 400;
			}
			final Animation anim = AnimationUtils.loadAnimation(getActivity(),
					animationType);
			anim.setDuration(duration);

			final int animType = animationType;
			final View v = view;
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					ContainerActivity.blockInterraction = true;
					isAnimationInProgress = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimationInProgress = false;
					// A fade-out only looks hidden after it plays, so the view is set to GONE once
					// the animation ends in order to free its space.
					if (animType == android.R.anim.fade_out)
						v.setVisibility(View.GONE);
					ContainerActivity.blockInterraction = false;
				}
			});

			view.startAnimation(anim);
		}
	}



	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_plans;
	}

	/**
	 * Sort filteredList by name, then by the position of the keyword in the name
	 * @param filteredList list filtered
	 * @param keyWord text searched in the names
	 */
	private void sortCollection(ArrayList<Object> filteredList, final String keyWord) {

		// Collections.sort is stable, so sorting by name first and then by keyword position leaves
		// names alphabetical among entries with the same keyword index. For example, with keyword
		// "ca", "Cafe" (index 0) comes before "Arcade" (index 3), and two names both at index 0
		// stay in alphabetical order. Any element that is not a Store is cast to Service.
		Collections.sort(filteredList, new Comparator<Object>() {
			@Override
			public int compare(final Object lhs, final Object rhs) {
				String lhsName;
				String rhsName;

				if (lhs instanceof Store){
					lhsName = ((Store) lhs).getName();
				} else
					lhsName = ((Service) lhs).getName();

				if (rhs instanceof Store){
					rhsName = ((Store) rhs).getName();
				} else
					rhsName = ((Service) rhs).getName();

				return lhsName.compareTo(rhsName);
			}
		});

		Collections.sort(filteredList, new Comparator<Object>() {
			@Override
			public int compare(final Object lhs, final Object rhs) {
				String lhsName;
				String rhsName;

				if (lhs instanceof Store){
					lhsName = ((Store) lhs).getName();
				} else
					lhsName = ((Service) lhs).getName();

				if (rhs instanceof Store){
					rhsName = ((Store) rhs).getName();
				} else
					rhsName = ((Service) rhs).getName();

				// Names without the keyword have index -1 and so sort before every match. The
				// keyword is compared against the lower-cased name, so it must already be lower
				// case to match.
				return Integer.valueOf(lhsName.toLowerCase().indexOf(keyWord)).compareTo(
						rhsName.toLowerCase().indexOf(keyWord));
			}
		});
	}






	@Override
	public void onSurfaceChanged(GL10 gl, int pWidth, int pHeight) {
		// The handler must learn the new surface size before the stack view is reconfigured below.
		if (mLayerAndCameraHandler != null)
			mLayerAndCameraHandler.refreshParameters(pWidth, pHeight);
		
		mSurfaceView.setVisibility(View.VISIBLE);
		
		configureStackedLayerAndCameraHandler();
	}

	@Override
	public void onSurfaceDestroyed() {

	}

	/**
	 * Configure the mLayerAndCameraHandler
	 */
	public void configureStackedLayerAndCameraHandler() {

		/* Paramtrage de la vue en mode StackView */
		if (mLayerAndCameraHandler != null) {
			String pitch = mconfig.getMapVisioPitchforglobalview();
			String layerMaxSize = mconfig.getMapVisioLayermaxsizeforglobalview();
			
			// -1 means "not set": a value that is missing or cannot be parsed leaves the handler's
			// own parameter unchanged. A configured value of exactly -1 is therefore ignored as
			// well.
			float mapPitchForGlobalView = -1;
			float mapLayerMaxSizeForGlobalView = -1;
			try {
				mapPitchForGlobalView = Float.parseFloat(pitch);
			} catch (Exception e) {
			}
			try {
				mapLayerMaxSizeForGlobalView = Float.parseFloat(layerMaxSize);
			} catch (Exception e) {
			}

			if (mapPitchForGlobalView != -1)
				mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eStackViewPitch, mapPitchForGlobalView);
			if (mapLayerMaxSizeForGlobalView != -1)
				mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, mapLayerMaxSizeForGlobalView);

			// After these calls, we submit the changes to the handler
			// by calling refreshStackView
			mLayerAndCameraHandler.refreshStackView();

		}
	}



	// VgMyLayerAndCameraListener

	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
									String pLayerFrom, String pLayerTo) {
		LOGGER.d("layerWillChangeFrom " + pLayerFrom + " to " + pLayerTo);
	}

	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
							   final String from, final String to) {
		LOGGER.d("layerChangedTo " + from + " to " + to);

		if (layerPositions != null) {
			// Unboxing into int throws NullPointerException if either layer name was not recorded
			// by loadMap, so this relies on layerPositions having been filled from the same layer
			// list.
			final int from2 = layerPositions.get(from);
			final int to2 = layerPositions.get(to);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// 1. currentFloor = -1
					// 2. Si on passe d'un etage a un autre precedent
					// 3. Si on passe d'un etage a un autre suivant
					if (currentFloor == -1
							|| layerNames != null
							&& ((from2 < to2 && to2 >= layerPositions
							.get(layerNames.get(currentFloor))) || (to2 < from2 && to2 < layerPositions
							.get(layerNames.get(currentFloor))))) {

						currentFloor = layerPositions.get(to);
						LOGGER.d("layerChangedTo currentFloor : " + currentFloor);

						updateFloorLabel();

					}

				}
			});
		}

	}

	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender,
			final boolean pDoesChangeFromGlobalToDetailed) {
		LOGGER.d("viewWillChange "
				+ ((pDoesChangeFromGlobalToDetailed) ? "from global to detail"
						: "from detail to global"));

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Any floor-button animation still running is cancelled before the new view state
				// is applied.
				btnFloorAnimated = false;
				txtFloorSelector.clearAnimation();

				if (pDoesChangeFromGlobalToDetailed) {

					btnFloorSelector.setImageResource(R.drawable.ico_floor);
					txtFloorSelector.setText(layerNames.get(currentFloor));

					if (!isNavigationMode) {
						txtFloorSelector.setVisibility(View.VISIBLE);
					}


					if (mBasicAppController != null
							&& mBasicAppController.isGlobalView()
							&& !isNavigationMode) {

						// We fade in the floor selector in global view
						Animation fadeIn = AnimationUtils.loadAnimation(
								getActivity(), R.anim.abc_fade_in);

						// Fill-after keeps the faded-in state once the 500 ms animation ends.
						fadeIn.setFillAfter(true);
						fadeIn.setDuration(500);

						fadeIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

								btnFloorSelector
										.setImageResource(R.drawable.ico_floor);
								txtFloorSelector
										.setText(layerNames.get(currentFloor));
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								txtFloorSelector.setVisibility(View.VISIBLE);
							}
						});

						txtFloorSelector.startAnimation(fadeIn);
					}
				}

			}
		});

	}

	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender,
			boolean pDoesChangeFromGlobalToDetailed) {
		LOGGER.d("viewDidChange "
				+ ((pDoesChangeFromGlobalToDetailed) ? "from global to detail"
						: "from detail to global"));
	}
	
	
	// ------------------------------------------------------------------------------------------------------------
	public String getPathStorage() {

			String lPathStorage = "";
			File lFile = null;

			// Returns an empty string when external storage is not available.
			lFile = getActivity().getExternalFilesDir(null);
			if (lFile != null)
				lPathStorage = lFile.toString();

		return lPathStorage;
	}

	public String getPathTemp() {
		String lPathTemp = "";
		// Returns an empty string when the external cache directory is not available.
		File lFile = getActivity().getExternalCacheDir();
		if (lFile != null)
			lPathTemp = lFile.toString();

		return lPathTemp;
	}
	// ------------------------------------------------------------------------------------------------------------

    /**
     * Check params from config preferences
     *
     * @param pConfig Configuration parameters of the map
     * @return boolean corresponding to the state of success of the operation
     */
    public boolean verifyMyMap(final VgMyConfigPreferences pConfig) {

        // A separate throwaway surface view is used, so checking a configuration does not disturb
        // the displayed map.
        final VgMySurfaceView lSurfaceView = new VgMySurfaceView(getActivity());

        final boolean[] lResultStore = new boolean[1];

        FutureTask<boolean[]> lRetrieveResultFromGLThread = new FutureTask<>(
                new Runnable() {
                    @Override
                    public void run() {
                        VgErrorCode lErrorCode;
                        boolean lIsValid = false;


                        // Runs on the surface view's GL thread via queueEvent; the caller blocks
                        // in get() below until this finishes, so this method must not be called
                        // from that same GL thread or it would wait forever.
                        if (lSurfaceView.getApplication().editEngine()
                                .editDatabase()
                                .loadConfiguration(pConfig.mConfigurationFile, pConfig.mSecret.longValue(),
                                        pConfig.mLicenseURL)) {

                            lIsValid = true;
                        } else {
                            lErrorCode = lSurfaceView.getApplication()
                                    .editEngine().getLastError();
                            String lErrorStr = lSurfaceView.getApplication()
                                    .editEngine().getErrorString(lErrorCode);

                            LOGGER.e("erreur lors de la verification des données du plan : " + lErrorStr);

                        }

                        lResultStore[0] = lIsValid;
                    }
                }, lResultStore);

        lSurfaceView.queueEvent(lRetrieveResultFromGLThread);
        boolean[] lResultReturn = new boolean[1];
        // If get() throws, lResultReturn stays a fresh array whose only slot defaults to false, so
        // any failure reports the map as invalid.
        try {
            lResultReturn = lRetrieveResultFromGLThread.get();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return lResultReturn[0];
    }
	// ------------------------------------------------------------------------------------------------------------

	/**
	 * Method that intantiate mTextureLoader, mGeometryManager and
	 * mBasicAppController object. These object are necessary to load the map
	 */
	public void createLocalObjects() {
		mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
		mGeometryManager = new VgMyGeometryManager(mSurfaceView);
		mBasicAppController = new VgMyBasicApplicationController(getActivity(), mSurfaceView);
	}

}
