/*
 * Displays one film's details and its screening times. The film arrives either whole in the
 * arguments or as an ID fetched through the data manager, and the cinema is likewise given whole
 * or fetched. The two arrive independently, so showMovie fills the views once the film is known
 * and showMapButton adds directions once the cinema is known. Future screenings are grouped by
 * calendar day into listFutureSessions, which drives the header, the row of time buttons and the
 * schedule dialog; tapping a time opens an agenda dialog for that film and time.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.VideoFullscreenActivity;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.AgendaDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;

public class MovieDetailFragment extends URContainerFragment {

	private Movie movie;

	@BindView(R.id.videoWebViewContainer) RelativeLayout videoContainer;
	@BindView(R.id.videoWebView) WebView videoWebview;
	@BindView(R.id.videoWebViewShadow) View videoShadow;

	@BindView(R.id.movie_img) ImageView movieImg;
	@BindView(R.id.movie_language) TextView movieLanguage;
	@BindView(R.id.movie_background) LinearLayout movieBackground;

	@BindView(R.id.titleTextView) TextView title;
	@BindView(R.id.releaseDateTextView) TextView releaseDate;
	@BindView(R.id.authorTextView) TextView directors;
	@BindView(R.id.actorsTextView) TextView actors;
	@BindView(R.id.descriTextView) TextView description;

	@BindView(R.id.nextTextView) TextView nextSession;
	@BindView(R.id.calendarLayout) RelativeLayout calendarLayout;
	@BindView(R.id.calendarToday) TextView calendarDate;
	@BindView(R.id.summaryTextView) TextView summary;
	@BindView(R.id.optionfooter) OptionFooterView footer;

	private Store cinema;

	@BindView(R.id.schedulesLayout) LinearLayout schedulesLayout;
	@BindView(R.id.schedulesContainer) LinearLayout schedulesScrollViewContainer;

	/**
	 * Maps a day at midnight, as produced by DateUtils.getDateWithoutTime, to that day's future
	 * screening times; showMovie replaces it whole and it is handed to the schedule dialog.
	 */
	private HashMap<Date, List<Date>> listFutureSessions = new HashMap<>();

	/**
	 * Sets the view to the base text followed by the added text in bold, read as HTML; when the
	 * added text is empty the whole view is hidden instead.
	 */
	private static void addInBold(final TextView txtView, final String sBaseString, final String sAddString)
	{
		if (StringUtils.isNotEmpty(sAddString)) {

			final String sHtmlString = sBaseString + " <b>" + sAddString + "</b>";

			txtView.setText(Html.fromHtml(sHtmlString));
		} else {
			txtView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_film_detail;
	}

	@Override
	public String getTitle(Context ctx) {
		// Before the film is known, as while it is still being fetched by ID, the parent title is
		// used.
		if ( movie != null ) {
			return movie.isNew() ? getString(R.string.movies_release) : getString(R.string.movies_shown);
		} else {
			return super.getTitle(ctx);
		}
	}

	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.bind(this, view);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// get movie and handle display
			if ( arguments.containsKey("MOVIE_ID") ) { // if given only its ID
				showLoader();
				mDataManager.getMovieById(arguments.getString("MOVIE_ID"))
						.subscribe(new Subscriber<Movie>() {

							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
								showErrorView();
							}

							@Override
							public void onNext(Movie m) {
								movie = m;
								showMovie();
							}
						});
			} else if ( arguments.containsKey("MOVIE_KEY") ) { // if entire movie object is given
				movie = (Movie) arguments.getSerializable("MOVIE_KEY");
				showMovie();
			}

			// retrieve cinema and handle buttons
			if ( arguments.containsKey("CINEMA") ) { // if entire cinema object is given
				cinema = (Store) arguments.getSerializable("CINEMA");
				showMapButton();
			} else { // else not given, fetches it
				mDataManager.getCinema().subscribe(new Subscriber<Store>() {
					@Override
					public void onCompleted() {}

					@Override
					public void onError(Throwable e) {}

					@Override
					public void onNext(Store store) {
						cinema = store;
						showMapButton();
					}
				});
			}
		}
	}

	private void showMovie() {

		// Called on both paths, including when no loader was shown because the film came from the
		// arguments.
		removeLoader();

		if (movie != null) {

			Analytics.getInstance(getContext()).screenView("cinema/"+movie.getName(), "cinema");

			// Without a video address the player and its shadow are hidden together.
			if (!Utils.isStringEmpty(movie.getVideo())) {
				videoWebview.setWebViewClient(new WebViewClient());
				videoWebview.setWebChromeClient(new WebChromeClient());
				videoWebview.getSettings().setJavaScriptEnabled(true);
				videoWebview.loadUrl(movie.getVideo());
			} else {
				videoContainer.setVisibility(View.GONE);
				videoShadow.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(movie.getVisual())) {
				ImageUtils.loadImageIntoView(getActivity(), movieImg, movie.getVisual(), R.drawable.film_image_default);
			}

			if (StringUtils.isNotEmpty(movie.getVersion())) {
				movieLanguage.setText(movie.getVersion());
				movieBackground.setVisibility(View.VISIBLE);
				movieLanguage.setVisibility(View.VISIBLE);
			} else {
				movieBackground.setVisibility(View.GONE);
				movieLanguage.setVisibility(View.GONE);
			}

			title.setText(movie.getName().toUpperCase());
			releaseDate.setText(StringUtils.isNotEmpty(movie.getReleaseDate()) ? getString(R.string.movies_release_date_with_param, movie.getReleaseDate()) : "");

			addInBold(directors, getString(R.string.movies_from), movie.getDirectors());
			addInBold(actors, getString(R.string.movies_with), movie.getActors());

			String str_duration;
			int duration = movie.getDuration();
			// Only durations above sixty minutes are split: 135 gives "2h 15min" and 61 gives "1h
			// 1min", while exactly 60 stays "60min".
			if ( duration > 60 ) {
				str_duration = (duration / 60) +"h "+ (duration % 60) + "min";
			} else {
				str_duration = duration + "min";
			}

			String str_category, str_releaseYear, str_country;
			// Each present field is appended after a " - " separator; an empty one contributes a
			// single space instead.
			str_category = StringUtils.isNotEmpty(movie.getCategory())?(" - "+movie.getCategory()):" ";
			str_releaseYear = StringUtils.isNotEmpty(movie.getReleaseYear())?(" - "+movie.getReleaseYear()):" ";
			str_country = StringUtils.isNotEmpty(movie.getProductionCountry())?(" - "+movie.getProductionCountry()):" ";
			description.setText(str_duration + str_category + str_releaseYear + str_country);

			listFutureSessions = regroupFutureSchedulesByDay(movie.getSchedules());
			if (!listFutureSessions.isEmpty()) {

				// Looking up today works only because this key and the map keys both come from
				// getDateWithoutTime, so they compare equal as Date values for the same day.
				Date today = DateUtils.getDateWithoutTime(new Date());
				List<Date> todaySchedules = listFutureSessions.get(today);
				if (listFutureSessions.get(today) != null && !listFutureSessions.get(today).isEmpty()) {
					// The first time of today is the earliest, because each day's list is kept
					// sorted as times are added.
					nextSession.setText(getString(R.string.movies_next_screening_with_param, DateUtils.getTimeInTheFuture(getActivity(), todaySchedules.get(0))));
				}

				schedulesLayout.setVisibility(View.VISIBLE);

				if (todaySchedules != null && !todaySchedules.isEmpty()) {
					updateScheduleList(todaySchedules);
				} else {
					// With nothing left today, the map keys are sorted so the earliest day with
					// screenings is shown; the map is non-empty here, so index 0 exists.
					List<Date> listDaysWithSessions = new ArrayList<>(listFutureSessions.keySet());
					Collections.sort(listDaysWithSessions);
					updateScheduleList(listFutureSessions.get(listDaysWithSessions.get(0)));
				}
			} else {
				calendarLayout.setVisibility(View.GONE);
			}

			summary.setText(movie.getContent());
		}
	}

	/**
	 * Only the cinema's first location is used for directions; with no locations the footer button
	 * is not shown.
	 */
	private void showMapButton() {
		if (cinema != null && cinema.getLocations() != null && !cinema.getLocations().isEmpty()) {
			footer.showDirectionsButton();
			footer.setDirectionClickInfos(cinema.getLocations().get(0), null, new Runnable() {
				@Override
				public void run() {
					// Uses the movie at click time; if the cinema arrives before a movie fetched
					// by ID, movie can still be null and nothing is logged.
					if (movie != null) {
						Analytics.getInstance(getContext()).mapGeoLocation("cinema", movie.getName());
					}
				}
			});
		}
	}

	/**
	 * Drops past times, then buckets the rest under their day; each list is re-sorted on every
	 * insertion after the first, so every returned list is in ascending order. The input list must
	 * be non-null for the loop.
	 */
	private HashMap<Date, List<Date>> regroupFutureSchedulesByDay(List<Date> schedules) {
		HashMap<Date, List<Date>> regroupedSchedule = new HashMap<>();

		for (Date schedule : schedules) {
			if (DateUtils.isDateInTheFuture(schedule)) {
				Date dateWithoutTime = DateUtils.getDateWithoutTime(schedule);
				// Times for which getDateWithoutTime yields null are skipped.
				if (dateWithoutTime != null) {
					if (!regroupedSchedule.containsKey(dateWithoutTime)) {
						List<Date> schedulesOfThisDate = new ArrayList<>();
						schedulesOfThisDate.add(schedule);
						regroupedSchedule.put(dateWithoutTime, schedulesOfThisDate);
					} else {
						regroupedSchedule.get(dateWithoutTime).add(schedule);
						Collections.sort(regroupedSchedule.get(dateWithoutTime));
					}
				}
			}
		}
		return regroupedSchedule;
	}

	/**
	 * Rebuilds the time buttons for one day's list. The header shows the first time's date as
	 * weekday, day and month in the default locale, and each button shows HH:mm. A null or empty
	 * list clears the header and leaves no buttons.
	 */
	public void updateScheduleList(final List<Date> schedules){

		String todayDate = "";
		if (schedules != null && !schedules.isEmpty()) {
			SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
			todayDate = format.format(schedules.get(0));
		}

		calendarDate.setText(todayDate);

		View.OnClickListener scheduleListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Date date = (Date) v.getTag();
				launchAgendaDialog(date);
			}
		};

		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

		// Old buttons are removed so that repeated calls replace the row rather than append to it.
		schedulesScrollViewContainer.removeAllViews();
		if (schedules != null) {
			for (int i = 0; i < schedules.size(); i++) {
				ViewGroup scheduleButton = (ViewGroup) View.inflate(getActivity(), R.layout.film_schedule, null);
				// The Date is stored as the button's tag so the single shared listener can tell
				// which time was tapped.
				scheduleButton.setTag(schedules.get(i));
				((TextView) scheduleButton.findViewById(R.id.hourTxt)).setText(format.format(schedules.get(i)));
				scheduleButton.setOnClickListener(scheduleListener);
				schedulesScrollViewContainer.addView(scheduleButton);
			}
		}
	}

	private void launchAgendaDialog(Date date) {
		AgendaDialogFragment agendaDialog = AgendaDialogFragment.newInstance(movie, date);
		agendaDialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Addresses containing "youtu", which covers both youtube.com and youtu.be links, are handed
	 * to whatever app handles the link; any other address plays in the fullscreen activity.
	 */
	@OnClick(R.id.videoWebViewOverlay)
	public void videoOverlayClicked() {
		if(movie.getVideo().contains("youtu")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(movie.getVideo()));
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(),VideoFullscreenActivity.class);
			intent.putExtra("videoURL", movie.getVideo());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Opens the schedule dialog with the film and the whole day-to-times map, passed as
	 * serializable arguments.
	 */
	@OnClick(R.id.calendarLayout)
	public void launchScheduleDialog(){
		ScheduleDialogFragment agendaFrag = new ScheduleDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MOVIE_KEY", movie);
		bundle.putSerializable("SCHEDULE_KEY", listFutureSessions);
		agendaFrag.setArguments(bundle);
		agendaFrag.show(getFragmentManager(), "");
	}

}
