/*
 * Loads one piece of art by id from the data manager and fills a parallax list with it: a header
 * view with the picture and texts, then one row per image. The footer player streams the audio on
 * the first tap, then toggles pause and play; a handler moves the seek bar every half second while
 * playback runs, and dragging the bar seeks. mMediaPlayer and mPlayerPrepared together hold the
 * player state: null means no player yet, non-null but unprepared means preparing, and
 * releasePlayer returns both to the start. Playback is paused in onPause and the player released
 * in onDestroyView.
 */
package com.pritalia.ui.fragment.smartart;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.ParallaxScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Detail of one piece of art (argument "smartArtId"): header picture, texts and pictures in a
 * list, an audio guide in the footer and a button that shows the piece on the map.
 */
public class SmartArtDetailsFragment extends URContainerFragment {

    private static final Logger LOGGER = Logger.getLogger(SmartArtDetailsFragment.class);

    /**
     * How often the seek bar follows the audio guide.
     */
    private static final long PROGRESS_PERIOD_MS = 500L;

    @BindView(R.id.parallax_list)
    ParallaxScrollListView parallaxHeader;
    @BindView(R.id.sticky_actionbar)
    LinearLayout sticky_actionbar;
    @BindView(R.id.smartart_details_footer)
    LinearLayout mfooter;
    @BindView(R.id.smartart_details_play_button)
    ImageView mbutton;
    @BindView(R.id.smartart_details_seekbar)
    SeekBar mseekBar;

    /**
     * Set by the first accepted onNext only; while null, onCompleted shows the error view and both
     * click handlers do nothing.
     */
    private PieceOfArt mPieceOfArt;
    private MediaPlayer mMediaPlayer;
    /**
     * True between onPrepared and releasePlayer; every player call that needs a prepared player is
     * guarded by it.
     */
    private boolean mPlayerPrepared;
    /**
     * Bound to the looper of the thread that creates the fragment; the progress runnable and its
     * removals all go through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Reschedules itself only while playing, so the loop stops by itself after a pause or the end
     * of the track.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // After releasePlayer the player is null, so a run still queued at that moment does
            // nothing.
            if (mMediaPlayer != null && mPlayerPrepared && mseekBar != null) {
                // Both the position and the bar's maximum, set from getDuration in onPrepared, are
                // in milliseconds.
                mseekBar.setProgress(mMediaPlayer.getCurrentPosition());
                if (mMediaPlayer.isPlaying()) {
                    mHandler.postDelayed(this, PROGRESS_PERIOD_MS);
                }
            }
        }
    };

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_smartart_details;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_smartArt);
    }

    @Override
    protected void afterSetContentView() {
        // Fields must be bound before any of them is touched below.
        ButterKnife.bind(this, getMainLayout());

        // Sticky bar and footer start hidden; the scroll listener and displayPieceOfArt show them
        // when there is reason to.
        sticky_actionbar.setVisibility(View.GONE);
        mfooter.setVisibility(View.GONE);
        // Disabled until the audio is prepared, so a drag cannot seek a player that does not exist
        // yet.
        mseekBar.setEnabled(false);
        // Opened from the map's bubble the piece is already shown on the map.
        if (getArguments() != null && getArguments().getBoolean("STORE_HIDE_LOCATION", false)) {
            findViewById(R.id.smartart_details_map_button).setVisibility(View.GONE);
        }

        mseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress loop's own setProgress calls also arrive
                // here, with fromUser false, and must not seek.
                if (fromUser && mMediaPlayer != null && mPlayerPrepared) {
                    mMediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        String smartArtId = getArguments() != null ? getArguments().getString(Const.SMARTART_ID) : null;
        // No id means nothing to load: the error view is shown and no request is made.
        if (StringUtils.isEmpty(smartArtId)) {
            showErrorView();
            return;
        }

        showLoader();
        // Callbacks may arrive after the fragment has lost its activity or its views; onNext
        // checks for both.
        mDataManager.getSmartArtById(smartArtId).subscribe(new Subscriber<PieceOfArt>() {
            @Override
            public void onCompleted() {
                // A completion without any accepted item, such as an empty result or one that came
                // back without an activity, ends on the error view.
                removeLoader();
                if (mPieceOfArt == null) {
                    showErrorView();
                }
            }

            @Override
            public void onError(Throwable e) {
                LOGGER.e("smart art not loaded", e);
                showErrorView();
            }

            @Override
            public void onNext(PieceOfArt pieceOfArt) {
                // One piece per id: the first match is shown.
                if (mPieceOfArt == null && getActivity() != null && parallaxHeader != null) {
                    mPieceOfArt = pieceOfArt;
                    displayPieceOfArt(pieceOfArt);
                }
            }
        });
    }

    private void displayPieceOfArt(final PieceOfArt art) {
        // Counted under a screen name built from the piece's title, once per display.
        Analytics.getInstance(getContext()).screenView("digital_walk/" + art.getTitle(), "art walk");
        Bundle params = new Bundle();
        params.putString("Id", art.getId());
        Utils.logEvent(getActivity(), "Smartart / Details", params);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.smartart_details_header, parallaxHeader, false);
        ImageView headerImage = (ImageView) header.findViewById(R.id.smartart_details_header_img);
        ImageUtils.resizeImageViewHeight(headerImage, 640, 440);
        ImageUtils.loadImageIntoView(getActivity(), headerImage, art.getHeader(), R.drawable.blank);
        ((TextView) header.findViewById(R.id.smartart_details_title)).setText(art.getTitle());
        ((TextView) header.findViewById(R.id.smartart_details_artist)).setText(art.getArtistName());
        ((TextView) header.findViewById(R.id.smartart_details_birthplace)).setText(art.getArtistBirthplace());
        // The served text is HTML, as a store's description
        ((TextView) header.findViewById(R.id.smartart_details_content)).setText(art.getContent() != null ? Html.fromHtml(art.getContent()) : null);
        ((TextView) sticky_actionbar.findViewById(R.id.smartart_details_sticky_title)).setText(art.getTitle());
        // Added before the adapter is set; the false flag keeps the header from being selectable.
        parallaxHeader.addHeaderView(header, null, false);
        parallaxHeader.setParallaxImageView(headerImage);

        // A piece without images still gets an adapter, so the list then shows only the header.
        final List<String> images = art.getImages() != null ? art.getImages() : new ArrayList<String>();
        // Resource id 0 is never used for inflation because getView is overridden and inflates its
        // own layout.
        parallaxHeader.setAdapter(new ArrayAdapter<String>(getActivity(), 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; the image is loaded again each time, so no
                // earlier picture remains.
                View item = convertView;
                if (item == null) {
                    item = LayoutInflater.from(getContext()).inflate(R.layout.smartart_details_image, parent, false);
                }
                ImageView image = (ImageView) item.findViewById(R.id.smartart_details_image);
                ImageUtils.loadImageIntoView(getContext(), image, getItem(position), R.drawable.blank);
                return item;
            }
        });

        // The title bar sticks to the top once the header has scrolled away.
        parallaxHeader.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (sticky_actionbar != null) {
                    // Item 0 is the header; once it scrolls off, firstVisibleItem becomes 1 or
                    // more and the sticky title shows.
                    sticky_actionbar.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        // The audio guide is offered only when the piece has one.
        if (StringUtils.isNotEmpty(art.getAudio())) {
            mfooter.setVisibility(View.VISIBLE);
            mbutton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @OnClick(R.id.smartart_details_play_button)
    void playClick() {
        // Does nothing before loading ends or for a piece without audio.
        if (mPieceOfArt == null || StringUtils.isEmpty(mPieceOfArt.getAudio())) {
            return;
        }
        // The first tap creates and prepares the player; taps while it is still preparing match
        // neither branch and are ignored.
        if (mMediaPlayer == null) {
            preparePlayer(mPieceOfArt.getAudio());
        } else if (mPlayerPrepared) {
            if (mMediaPlayer.isPlaying()) {
                pauseAudio();
            } else {
                startAudio();
            }
        }
    }

    @OnClick(R.id.smartart_details_map_button)
    void mapClick() {
        // Without any location there is nothing to show on the map.
        if (mPieceOfArt == null || Utils.isEmptyList(mPieceOfArt.getLocations())) {
            return;
        }
        Utils.logEvent(getActivity(), "Smartart / Details / Map");
        PlanFragment planFragment = new PrescriptorsMapFragment();
        Bundle bundle = new Bundle();
        // The locations are flattened into one string by StringUtils for the map fragment to read
        // back.
        bundle.putString("MAP_PLACE_KEY", StringUtils.getLocationString(mPieceOfArt.getLocations()));
        bundle.putString("MAP_PLACE_NAME", mPieceOfArt.getTitle());
        planFragment.setArguments(bundle);
        ((ContainerActivity) getActivity()).changeMainFragment(planFragment, true, true);
    }

    /**
     * Streams the audio guide; playback starts once it is prepared.
     */
    private void preparePlayer(String url) {
        // playClick calls this only while mMediaPlayer is null, so no earlier player is
        // overwritten.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayerPrepared = true;
                // When the views are gone by the time preparation ends, the player stays prepared
                // but does not start.
                if (mseekBar != null) {
                    mseekBar.setMax(mp.getDuration());
                    mseekBar.setEnabled(true);
                    startAudio();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the progress loop; the player stays prepared, so the next tap goes through
                // startAudio again.
                mHandler.removeCallbacks(mProgressRunnable);
                if (mbutton != null) {
                    mbutton.setImageResource(android.R.drawable.ic_media_play);
                    mseekBar.setProgress(0);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LOGGER.e("audio guide error " + what + "/" + extra);
                releasePlayer();
                // Returning true marks the error as handled, so the completion listener is not
                // called after it.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(url);
            // Asynchronous so the calling thread does not block on the stream; onPrepared carries
            // on from there.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LOGGER.e("audio guide not loaded", e);
            releasePlayer();
        }
    }

    private void startAudio() {
        mMediaPlayer.start();
        mbutton.setImageResource(android.R.drawable.ic_media_pause);
        // Removing before posting keeps at most one progress loop queued, even after repeated play
        // taps.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void pauseAudio() {
        mMediaPlayer.pause();
        mbutton.setImageResource(android.R.drawable.ic_media_play);
        mHandler.removeCallbacks(mProgressRunnable);
    }

    private void releasePlayer() {
        // Works in every state, including with no player at all, so error paths and onDestroyView
        // can call it unconditionally.
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayerPrepared = false;
        // A non-null mbutton is taken to mean the bound views are still there, the seek bar
        // included.
        if (mbutton != null) {
            mbutton.setImageResource(android.R.drawable.ic_media_play);
            mseekBar.setProgress(0);
            mseekBar.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPlaying is asked only of a prepared player; a player still preparing is left alone
        // here.
        if (mMediaPlayer != null && mPlayerPrepared && mMediaPlayer.isPlaying()) {
            pauseAudio();
        }
    }

    @Override
    public void onDestroyView() {
        // Released before the view goes away, so neither the player nor a queued progress run
        // outlives it.
        releasePlayer();
        super.onDestroyView();
    }
}
