/*
 * Drives the on-screen step-by-step navigation panel. It inflates a panel into the given
 * container, shows one pager page per instruction, and keeps a progress bar and the previous/next
 * arrows in step with the current instruction. Updates arrive through updateWithInstruction, which
 * builds the layout if needed, translates the instruction text and stores the index and count that
 * later UI-thread code reads. Arrow taps and page swipes are not applied locally; they become
 * goToInstruction requests to the update listener, and mCurrentInstruction only changes when
 * updateWithInstruction is called again. Most view work is posted with runOnUiThread, and release
 * must be the last call because it drops the activity and listener references.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionUpdateListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the layout of the navigation letting the user browse instructions and showing the current instruction
 */
public class VgMyInstructionView implements VgMyInstructionDisplay, ViewPager.OnPageChangeListener{

    /**
     * Drawable ids indexed by a maneuver type's swigValue, sized to eVgManeuverTypeMax; any type
     * not assigned in the constructor keeps 0.
     */
    private int[] mNavigationIconsResIds = new int[VgManeuverType.eVgManeuverTypeMax.swigValue()];

    private VgMyInstructionUpdateListener mInstructionUpdateListener;

    // Call when the user press on the cross on the IHM to stop the navigation
    private CompositeOnClickListener groupListener = new CompositeOnClickListener();

    private Activity mActivity = null;
    private PlanFragment mPlanFragment = null;
    /**
     * Index of the instruction on display, -1 until the first updateNavigationBar; the UI-thread
     * code reads it to size the progress bar and pick the page.
     */
    private long mCurrentInstruction = -1;
    /**
     * Instruction count of the current navigation, stored together with mCurrentInstruction; it
     * also decides how many pages setNavigationText creates.
     */
    private long mNumberInstructions = 0;
    /**
     * Computed once from the default locale at construction and passed to every translation, so a
     * later locale change is not picked up.
     */
    private int mCurrentLocaleTranslateID = 0;

    /**
     * The inflated panel, or null before createLayout and after the hide animation ends; most
     * methods check for null before touching the UI.
     */
    private View mInstructionView = null;
    private FrameLayout mContainerLayout;

    private VgMySurfaceView mSurfaceView = null;

    private boolean closeBtnClicked = false;



    //Pagination manager on the navigation menu
    private ViewPager viewPager;
    /**
     * Created together with the panel in createLayout, so a re-inflated panel gets a fresh, empty
     * adapter.
     */
    private MyPagerAdapter pagerAdapter;
    private View progressBar;
    private RelativeLayout container;
    /**
     * When true, setNavigationText creates a single pager page instead of one per instruction.
     */
    private boolean isNavigationWithPosition;

    /**
     * Prepares the layout to display navigation
     */
    public VgMyInstructionView(Activity pActivity, VgMyInstructionUpdateListener pInstructionUpdateListener,
                               VgMySurfaceView pSurfaceView, FrameLayout pContainerLayout) {
        // The activity must be a ContainerActivity: the casts at the end of this constructor and
        // in showNavigationBar rely on it.
        this.mActivity = pActivity;

        this.mInstructionUpdateListener = pInstructionUpdateListener;
        this.mSurfaceView = pSurfaceView;
        this.mContainerLayout = pContainerLayout;

        //Set default icons for the navigation showing the next turn
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeEnd.swigValue()] = R.drawable.transit_instruction_end;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeWaypoint.swigValue()] = R.drawable.transit_instruction_intermediate_destination;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeGoDown.swigValue()] = R.drawable.transit_instruction_down;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeGoUp.swigValue()] = R.drawable.transit_instruction_up;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeStart.swigValue()] = R.drawable.transit_instruction_start;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeGoStraight.swigValue()] = R.drawable.transit_instruction_straight;

        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnGentleLeft.swigValue()] = R.drawable.transit_instruction_turn_gentle_left;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnGentleRight.swigValue()] = R.drawable.transit_instruction_turn_gentle_right;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnLeft.swigValue()] = R.drawable.transit_instruction_turn_left;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnRight.swigValue()] = R.drawable.transit_instruction_turn_right;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnSharpLeft.swigValue()] = R.drawable.transit_instruction_turn_sharp_left;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeTurnSharpRight.swigValue()] = R.drawable.transit_instruction_turn_sharp_right;

        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeUTurnLeft.swigValue()] = R.drawable.transit_instruction_uturn_left;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeUTurnRight.swigValue()] = R.drawable.transit_instruction_uturn_right;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeChangeModality.swigValue()] = R.drawable.transit_instruction_modality_change;
        mNavigationIconsResIds[VgManeuverType.eVgManeuverTypeChangeLayer.swigValue()] = R.drawable.transit_instruction_layer_change;

        // getLangId receives the locale string, such as en_US, and the resulting id is what
        // translateInstruction gets later.
        mCurrentLocaleTranslateID = VgMyNavigationHelper.getLangId(Locale.getDefault().toString());

        // The plan fragment is captured only if it is current at construction time; otherwise
        // mPlanFragment stays null and closeView does not stop navigation.
        if(((ContainerActivity)mActivity).getCurrentFragment() instanceof  PlanFragment)
            mPlanFragment = (PlanFragment)((ContainerActivity)mActivity).getCurrentFragment();
    }


    public void createLayout() {
        // Repeated calls are harmless while the panel exists, because the null check runs inside
        // the posted runnable; the panel is attached hidden and showNavigationBar makes it
        // visible.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(mInstructionView == null) {
                    // Create the view that will display the navigation instruction
                    LayoutInflater lInflater = mActivity.getLayoutInflater();
                    mInstructionView = lInflater.inflate(R.layout.smartmap_navigation_step, mContainerLayout,false);
                    mInstructionView.setVisibility(View.GONE);
                    mContainerLayout.addView(mInstructionView);

                    //Set the previous button to go to previous instruction
                    ImageView lImageLeft = (ImageView)mInstructionView.findViewById(R.id.previous_step);
                    lImageLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The step request goes through the surface view's event queue, and
                            // the pager move is then posted back to the UI thread because
                            // ViewPager must be changed there. The pager is set to whatever
                            // mCurrentInstruction holds when that posted runnable runs.
                            mSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    prevInstruction();
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewPager.setCurrentItem((int) mCurrentInstruction);
                                        }
                                    });
                                }
                            });
                        }
                    });

                    //Set the next button to go to next instruction
                    ImageView lImageRight = (ImageView)mInstructionView.findViewById(R.id.next_step);
                    lImageRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same two-hop path as the previous arrow, requesting one instruction
                            // forward.
                            mSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    nextInstruction();
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            viewPager.setCurrentItem((int) mCurrentInstruction);
                                        }
                                    });
                                }
                            });
                        }
                    });

                    //Set the close button to stop the navigation
                    groupListener.addOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            closeView();
                        }
                    });

                    // The close button uses the composite listener so that code holding
                    // getGroupListener can react to the same tap alongside closeView.
                    mInstructionView.findViewById(R.id.close_navigation_step).setOnClickListener(groupListener);


                    //Init Pager Adapter
                    container = (RelativeLayout) mInstructionView.findViewById(R.id.content);
                    viewPager = (ViewPager)mInstructionView.findViewById(R.id.navigation_pager);
                    // No pages exist yet; setNavigationText fills the empty adapter once the
                    // instruction count is known.
                    pagerAdapter = new MyPagerAdapter(new ArrayList<TextView>());
                    viewPager.setAdapter(pagerAdapter);
                    // Swipes reach onPageSelected, which turns a page change into a step request.
                    viewPager.setOnPageChangeListener(VgMyInstructionView.this);

                    progressBar = mInstructionView.findViewById(R.id.progressbar);

                    //Check if the centre has itinerary instructions in its config
                    //If not then disable display
                    if(!Centre.getInstance().getConfig().hasItineraryInstructions()){
                        container.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    public boolean isNavigationWithPosition() {
        return isNavigationWithPosition;
    }

    public void setIsNavigationWithPosition(boolean isNavigationWithPosition) {
        this.isNavigationWithPosition = isNavigationWithPosition;
    }

    /**
     * Function called when the user press on the previous instruction
     */
    private void prevInstruction()
    {
        // The listener receives the raw index; for example, a current index of 2 requests 1.
        mInstructionUpdateListener.goToInstruction((int) (mCurrentInstruction - 1));
    }

    /**
     * Function called when the user press on the next instruction
     */
    private void nextInstruction()
    {
        // The listener receives the raw index; for example, a current index of 2 requests 3.
        mInstructionUpdateListener.goToInstruction((int) (mCurrentInstruction + 1));
    }


    /**
     * Function called at the start of a navigation to display the navigation menu
     */
    public void showNavigationBar(){
        // Does nothing if the panel was never created or was discarded by hideNavigationBar, and
        // in that case the toolbar also stays visible.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bar has been created ?
                if (mInstructionView != null) {
                    mInstructionView.setVisibility(View.VISIBLE);
                    mInstructionView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.visio_nav_instruction_on));

                    ((ContainerActivity)mActivity).hideToolbar();
                }
            }
        });
    }


    public void hideNavigationBar() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Bar has been created ?
                if (mInstructionView != null) {
                    // Bar is already hidden ?
                    if (View.GONE != mInstructionView.getVisibility()) {
                        // Only a visible panel is animated out. When the animation ends, the view
                        // is set gone and its reference cleared, so the next createLayout inflates
                        // and attaches a new panel with a new adapter.
                        Animation lAnim = AnimationUtils.loadAnimation(mActivity, R.anim.visio_nav_instruction_off);
                        lAnim.setAnimationListener( new Animation.AnimationListener() {
                            @Override public void onAnimationStart(Animation pAnimation) {}
                            @Override public void onAnimationRepeat(Animation pAnimation) {}
                            @Override
                            public void onAnimationEnd(Animation pAnimation) {
                                // Hide panel
                                mInstructionView.setVisibility(View.GONE);
                                // Reset global view accordingly.
                                mInstructionView = null;
                            }
                        });
                        mInstructionView.startAnimation(lAnim);
                    }
                }
            }
        });
    }


    /**
     * Update the layout of the navigation menu according to the instruction
     * @param pNavigation current navigation
     * @param pInstructionIndex current instruction of this navigation
     */
    protected void updateNavigationBar(VgINavigationConstRefPtr pNavigation, long pInstructionIndex) {

        // Stays empty when the index is out of range, so that page's text is cleared while the
        // index and count are still stored.
        String lTextDetailed = "";

        // load map module if needed
        VgIMapModule lMapModule = null;
        // The map module lookup is optional: if the manager or the "Map" module is missing, null
        // is passed to translateInstruction.
        VgIModuleManager lModuleManager = mSurfaceView.getApplication().editModuleManager();
        if (lModuleManager != null) {
            VgIModule lModule = lModuleManager.queryModule("Map");
            if (lModule != null) {
                lMapModule = libVisioMove.castToIMapModule(lModule);
            }
        }

        // Get info
        long lNumInstructions = pNavigation.getNumInstructions();

        // Check if given index is valid
        if(pInstructionIndex < lNumInstructions) {
            // Get the instruction
            VgINavigationInstructionConstRefPtr lInstruction = pNavigation.getInstruction(pInstructionIndex);

            // Translate instruction
            VgMyNavigationHelper.VgTranslatedInstruction lTranslatedInstruction = new VgMyNavigationHelper.VgTranslatedInstruction();
            // Translation fills lTranslatedInstruction, and only its mMessage is used below.
            VgMyNavigationHelper.translateInstruction(lInstruction, pNavigation, lTranslatedInstruction, lMapModule, mCurrentLocaleTranslateID);

            lTextDetailed = lTranslatedInstruction.mMessage;
        }
        // Done.
        mCurrentInstruction =  pInstructionIndex;
        // Both fields are stored before setNavigationText because its posted UI runnable reads
        // these fields, not parameters.
        mNumberInstructions = lNumInstructions;

        setNavigationText(lTextDetailed);
    }

    /**
     * Set the text for navigation instruction text view
     * @param pDetailedText the navigation text in detailed mode
     */
    public void setNavigationText(final String pDetailedText) {

        // This resource flag gates all text, arrow and progress updates; when it is false, the
        // panel shows no instruction text.
        if(mActivity.getResources().getBoolean(R.bool.has_navigation_instruction)) {

            final LayoutInflater lInflater = mActivity.getLayoutInflater();
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    if(mInstructionView!= null) {

                        // Pages are built only while the adapter is empty, so a later change in
                        // instruction count adds or drops nothing until clear empties it. With 5
                        // instructions and no position mode this creates 5 pages; in position mode
                        // it creates page 0 only.
                        if(pagerAdapter.isEmpty()) {

                            //create a text view foreach instruction if not already created
                            for (int i = 0; i < mNumberInstructions; i++) {

                                // By precedence this reads i == 0 || (i > 0 &&
                                // !isNavigationWithPosition), so page 0 is always created.
                                if(i == 0 || i > 0 && !isNavigationWithPosition) {
                                    TextView textView = (TextView) lInflater.inflate(R.layout.navigation_step_text, null);
                                    pagerAdapter.addView(textView);
                                }
                            }

                        }

                        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                        final float lScreenWidth = (float) metrics.widthPixels;
                        // Fraction reached, counting the current instruction: index 1 of 4 gives
                        // (1+1)/4 = 0.5, so the bar spans half the screen width.
                        final float lProgress = (float)(mCurrentInstruction+1) / (float) (mNumberInstructions);

                        progressBar.getLayoutParams().width = (int)(lScreenWidth*lProgress);

                        // getView returns null for an index that has no page (index 2 when
                        // position mode made one page), and then the text is left unchanged.
                        TextView textView = pagerAdapter.getView((int) mCurrentInstruction);
                        if(textView!=null) {
                            textView.setText(pDetailedText);
                            pagerAdapter.setPrimaryItem(viewPager, (int) mCurrentInstruction, textView);
                            pagerAdapter.notifyDataSetChanged();
                        }

                        //disable/enable button if zero/end of instructions reached
                        ImageView previous = (ImageView)mInstructionView.findViewById(R.id.previous_step);
                        ImageView next = (ImageView)mInstructionView.findViewById(R.id.next_step);

                        // Arrow visibility follows the page count, not mNumberInstructions. With 5
                        // pages at index 4, next is hidden and previous shown; with a single page,
                        // both arrows are hidden.
                        if(mCurrentInstruction == 0)
                            previous.setVisibility(View.INVISIBLE);

                        if(mCurrentInstruction == pagerAdapter.getCount()-1)
                            next.setVisibility(View.INVISIBLE);

                        if(mCurrentInstruction > 0)
                            previous.setVisibility(View.VISIBLE);

                        if(mCurrentInstruction < pagerAdapter.getCount()-1)
                            next.setVisibility(View.VISIBLE);

                        // A single page hides the progress bar, and nothing here shows it again
                        // when the count grows.
                        if(pagerAdapter.getCount() == 1)
                            progressBar.setVisibility(View.GONE);


                    }

                }
            });
        }
    }

    /**
     * Close button
     */
    public void closeView() {

        //clear Viewpager
        if(pagerAdapter != null)
            pagerAdapter.clear();

        // Navigation is stopped only when a PlanFragment was current at construction.
        if(mActivity != null && mPlanFragment != null)
            mPlanFragment.stopNavigation();

        // No bar when no route was shown, or after the hide animation has nulled the view
        if (mInstructionView != null)
            mInstructionView.findViewById(R.id.close_navigation_step).setVisibility(View.GONE);
    }

    /**
     * Shows the close button again after closeView hid it, provided the panel still exists.
     */
    public void displayCrossButton(){
        if (mInstructionView != null) {
            mInstructionView.findViewById(R.id.close_navigation_step).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Empties the pager only, leaving navigation and the close button as they are; the next
     * setNavigationText rebuilds the pages.
     */
    public void clearView(){
        //clear Viewpager
        if(pagerAdapter != null)
            pagerAdapter.clear();
    }


    /**
     * Function triggered by the observer
     * @param pNavigation current navigation
     * @param pInstructionIndex current instruction of the navigation
     */
    @Override
    public void updateWithInstruction(VgINavigationConstRefPtr pNavigation, long pInstructionIndex) {
        // createLayout and setNavigationText both use runOnUiThread from the same thread, so the
        // panel creation runs before the text update that needs it.
        createLayout();
        pNavigation.set(pNavigation.get());
        updateNavigationBar(pNavigation, pInstructionIndex);
    }

    @Override
    public void clear() {
        // Clearing only hides the panel; the pager pages stay until clearView or closeView.
        hide();
    }

    @Override
    public void show() {
        showNavigationBar();
    }

    @Override
    public void hide() {
        hideNavigationBar();
    }

    @Override
    public boolean isVisible() {
        // Stays true while the hide animation runs, until its end sets the view gone and clears
        // the reference.
        return (mInstructionView != null && mInstructionView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void release() {
        // No other method may be called after this, since most of them dereference mActivity.
        mActivity = null;
        mInstructionUpdateListener = null;
        if (null != mInstructionView) {
            if (null != mInstructionView.getParent()) {
                ((ViewGroup)mInstructionView.getParent()).removeView(mInstructionView);
            }
        }
        mSurfaceView = null;
        // Detaches the whole container from its parent, not just the panel.
        if (null != mContainerLayout) {
            if (null != mContainerLayout.getParent()) {
                ((ViewGroup)mContainerLayout.getParent()).removeView(mContainerLayout);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Only the direction counts: a jump of several pages still requests a single step, and
        // reselecting the current index requests nothing. For example, at index 2 selecting page 5
        // requests 3.
        if(position < mCurrentInstruction)
            prevInstruction();
        else if(position > mCurrentInstruction)
            nextInstruction();

    }

    @Override
    public void onPageScrollStateChanged(int state) {}


    /**
     * This class is handling a list of ViewPager Page
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Replaced by the list given to the constructor; the adapter then adds to and clears that
         * list.
         */
        private ArrayList<TextView> views = new ArrayList<>();

        public MyPagerAdapter(ArrayList<TextView> views) {
            this.views = views;
        }

        public void refresh(ArrayList<TextView> newViews) {
            views = newViews;
            notifyDataSetChanged();
        }

        public void addView(TextView v) {
            views.add(v);
            notifyDataSetChanged();
        }

        public void addView(int position, TextView view) {
            views.add(position, view);
            notifyDataSetChanged();
        }

        public TextView getView(int position) {
            // A position at or past the end returns null instead of throwing.
            return views.size() > position ? views.get(position) : null;
        }

        public boolean isEmpty() { return views.size() == 0; }

        public void clear() {
            views.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pages are the TextViews themselves, so instantiateItem returns the view as its
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Detaching first lets a page that is still attached elsewhere be added to the pager
            // again.
            View v = views.get(position);

            // Remove this view from parent to avoid: The specified child already has a parent.
            if(v.getParent() != null)
                ((ViewGroup)v.getParent()).removeView(views.get(position));

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    /**
     * This class is to call multiple onCLick methods when clicking on a view.
     */
    public class CompositeOnClickListener implements View.OnClickListener {

        //set  a clear max number of listeners
        private static final int NB_LISTENERS = 2;

        private List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

        /**
         * At most NB_LISTENERS (2) listeners are kept; duplicates by equals and any beyond the cap
         * are dropped without notice.
         */
        public void addOnClickListener(View.OnClickListener toAddlistener) {
            boolean isAlreadyListening = false;
            for(View.OnClickListener listener : listeners)
            {
                if(listener.equals(toAddlistener)) // check if the listener is already in the list
                    isAlreadyListening = true;
            }
            // add the listener if there are not already listening for the view action
            if(!isAlreadyListening && listeners.size()<NB_LISTENERS) {
                listeners.add(toAddlistener);
            }
        }

        @Override
        public void onClick(View v) {
            // Listeners run in the order they were added.
            for(View.OnClickListener listener : listeners)
            {
                listener.onClick(v);
            }
        }

    }

    /**
     * Code that adds listeners here shares the two-listener cap with the closeView listener added
     * in createLayout.
     */
    public CompositeOnClickListener getGroupListener() {
        return groupListener;
    }
}
