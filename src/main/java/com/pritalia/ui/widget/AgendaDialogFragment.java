/*
 * Dialog that offers to add a movie screening or a centre event to the device calendar. The two
 * factory methods put either a movie with its showtime or a news event into the arguments.
 * onCreateDialog reads those arguments, computes the start and end times in milliseconds, and sets
 * the title and message. Validating launches an ACTION_EDIT intent for a calendar event item
 * carrying the title, location and times. If both a movie and an event are present, the movie is
 * used. If neither is present, the dialog shows only a cancel button.
 */
package com.pritalia.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.News;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AgendaDialogFragment extends DialogFragment {

    /**
     * The date is required, because onCreateDialog reads its time whenever a movie is present.
     */
    static public AgendaDialogFragment newInstance(Movie movie, Date date) {
        AgendaDialogFragment f = new AgendaDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("MOVIE_KEY", movie);
        args.putSerializable("SCHEDULE_KEY", date);
        f.setArguments(args);
        return f;
    }

    static public AgendaDialogFragment newInstance(News news){
        AgendaDialogFragment f = new AgendaDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("EVENT_KEY", news);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog from the superclass is discarded; the one returned is built by the builder
        // below.
        super.onCreateDialog(savedInstanceState);
        final long start;
        final long end;

        // These keys must match the ones written in newInstance.
        final Movie movie = (Movie)getArguments().getSerializable("MOVIE_KEY");
        Date schedule = (Date)getArguments().getSerializable("SCHEDULE_KEY");
        final News event = (News) getArguments().getSerializable("EVENT_KEY");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // ---------------------- FILM -------------------------- //
        if(movie != null) {

            start = schedule.getTime();
            // The movie duration is in minutes, so 120 minutes gives an end time 7,200,000 ms
            // after the start.
            end   = schedule.getTime() + movie.getDuration() * 60L * 1000;
            // The location is the app name string, then a comma, then the centre's address.
            String location =getActivity().getString(R.string.pritalia_app_name)+", "+Centre.getInstance().getInfos().getAddress();

            builder.setPositiveButton(getString(R.string.label_validate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // This MIME type, combined with ACTION_EDIT, asks a calendar app to open its
                    // editor for a single event. beginTime and endTime are epoch milliseconds.
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", start);
                    intent.putExtra("allDay", false);
                    intent.putExtra("eventLocation",location);
                    try {intent.putExtra("endTime", end);} catch(NumberFormatException nfe) {}
                    intent.putExtra("title", movie.getName());
                    startActivity(intent);
                }


            });

            SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            builder.setTitle(getString(R.string.movies_alert_calendar_title));
            // The showtime is shown as 24-hour HH:mm in the default locale, for example 20:30.
            builder.setMessage(getString(R.string.movies_notify_screening, hourFormatter.format(schedule)));
        }
        // ---------------------- EVENEMENT -------------------------- //
        else if(event != null) {
            Date date = event.getValidityFrom();
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(date);
            // An event whose hour is 0 is treated as having no time of day and is moved to 10
            // o'clock. Only the hour changes, so 00:45 becomes 10:45.
            if(cal.get(Calendar.HOUR_OF_DAY) == 0){
                cal.set(Calendar.HOUR_OF_DAY, 10);
            }
            start = cal.getTimeInMillis();
            // Every event gets a fixed length of two hours: 2*60*60*1000 = 7,200,000 ms, which
            // fits in an int.
            end = (cal.getTimeInMillis() + 2 * 60 * 60 * 1000);
            String location = getActivity().getString(R.string.pritalia_app_name)+", "+Centre.getInstance().getInfos().getAddress();

            builder.setPositiveButton(getString(R.string.label_validate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", start);
                    intent.putExtra("allDay", false);
                    intent.putExtra("eventLocation",location);
                    try {intent.putExtra("endTime", end);} catch(NumberFormatException nfe) {}
                    intent.putExtra("title", event.getName());
                    // The event content may contain HTML, so it is passed through
                    // StringUtils.filterHtml before going into the description extra.
                    intent.putExtra("description", StringUtils.filterHtml(event.getContent()));
                    startActivity(intent);
                }
            });

            builder.setTitle(getString(R.string.event_alert_calendar_title));
            builder.setMessage(getString(R.string.event_alert_calendar_text, event.getName()));
        }

        // A null listener means that cancel just dismisses the dialog.
        builder.setNegativeButton(getString(R.string.label_cancel), null);
        return builder.create();
    }
}
