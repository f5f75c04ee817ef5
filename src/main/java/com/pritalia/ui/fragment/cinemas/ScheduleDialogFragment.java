/*
 * Dialog for choosing one day of a movie's showtimes and listing that day's times. The arguments
 * carry the movie under "MOVIE_KEY" and a map from day to time list under "SCHEDULE_KEY". The days
 * are sorted into a spinner. Choosing a day rebuilds the time rows and sends the same list to the
 * current MovieDetailFragment. Tapping a time opens an AgendaDialogFragment for the movie at that
 * time.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.widget.AgendaDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ScheduleDialogFragment extends DialogFragment {


    @BindView(R.id.dayspinner)
    Spinner spinner;

    @BindView(R.id.schedulesContainer)
    LinearLayout schedulesContainer;

    /**
     * Labels a day as the "today" or "tomorrow" string. Any other day is formatted in the default
     * locale as full weekday name, two-digit day of month and full month name.
     */
    private static String getDayName(Context ctx, Date date) {
        String dayName;
        if (DateUtils.isToday(date.getTime())) dayName = ctx.getString(R.string.movies_today);
        else if (DateUtils.isTomorrow(date.getTime())) dayName = ctx.getString(R.string.movies_tomorrow);
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
            dayName = sdf.format(date);
        }
        return dayName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_movie_schedule, container, false);

        ButterKnife.bind(this, root);

        Bundle args = getArguments();

        // If the arguments are missing, or lack either value, the spinner keeps no adapter and the
        // dialog shows no times.
        if(args!=null){
            final Movie movie = (Movie) args.getSerializable("MOVIE_KEY");
            final HashMap<Date, List<Date>> schedulesMap = (HashMap<Date, List<Date>>) args.getSerializable("SCHEDULE_KEY");

            if(schedulesMap!=null && movie!=null) {
                // Sorting the map keys puts the days in ascending order, so position 0 is the
                // earliest day.
                List<Date> keysList = new ArrayList<>(schedulesMap.keySet());
                Collections.sort(keysList);


                spinner.setAdapter(new MySpinnerAdapter(new ArrayList<>(keysList)));
                // The spinner reports its initial selection through the listener, so the first
                // day's times are filled without any user action.
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Reading the date back from the adapter keeps the spinner position and
                        // the map key in step.
                        Date selection = (Date) (spinner.getAdapter().getItem(position));
                        fillSchedulesListView(movie, schedulesMap.get(selection));

                        // The activity's current fragment is cast to MovieDetailFragment, so this
                        // dialog expects to be opened over that screen.
                        MovieDetailFragment currentFragment = (MovieDetailFragment) ((ContainerActivity)getActivity()).getCurrentFragment();
                        if (currentFragment!=null) {
                            currentFragment.updateScheduleList(schedulesMap.get(selection));
                        }

                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }


        return root;
    }

    /**
     * Replaces every time row with one row per time in the given list, formatted as 24-hour HH:mm.
     * Each row stores its Date as the view tag, and one shared listener reads the tag back to know
     * which time was tapped.
     */
    private void fillSchedulesListView(final Movie movie, List<Date> schedules) {
        schedulesContainer.removeAllViews();


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Date date = (Date)v.getTag();
                AgendaDialogFragment fragment = AgendaDialogFragment.newInstance(movie,date);
                fragment.show(getFragmentManager(), "dialog");
            }

        };

        for (int i = 0; i < schedules.size(); i++) {

           ViewGroup child = (ViewGroup) View.inflate(getActivity(),  R.layout.film_schedule, null);
            child.setTag(schedules.get(i));

            ((TextView) child.findViewById(R.id.hourTxt)).setText(sdf.format(schedules.get(i)));

            child.setOnClickListener(onClick);

            schedulesContainer.addView(child);
        }

    }

    /**
     * Feeds the sorted day list to the spinner. The item id is just the position. A new TextView
     * is built on each call rather than reusing the recycled view.
     */
    public static  class MySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Date> dates;

        public MySpinnerAdapter(List<Date> dates) {
            this.dates = dates;
        }

        public int getCount() {
            return dates.size();
        }

        public Object getItem(int i) {
            return dates.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView text = new TextView(viewgroup.getContext());
            // With an empty list, the view is returned without text.
            if (!dates.isEmpty()) {
                text.setText(getDayName(viewgroup.getContext(), dates.get(i)));
            }
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            return text;
        }

        public View getDropDownView(int i, View view, ViewGroup viewgroup) {

            TextView text = new TextView(viewgroup.getContext());
            if (!dates.isEmpty()) {
                text.setText(getDayName(viewgroup.getContext(),dates.get(i)));
            }
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // setPadding takes pixels, so this padding is not scaled by screen density the way the
            // sp text size is.
            text.setPadding(20, 20, 20, 20);
            text.setTextColor(Color.BLACK);
            return text;
        }

    }

}
