/*
 * Converts dates between the "d/M/yyyy" or "dd/MM/yyyy" display form and a
 * "yyyy-MM-ddT00:00:00.000Z" text form, builds relative-time labels from Android string resources,
 * and compares dates with the device clock. Each method creates its own formatter or calendar with
 * the default locale and time zone, so nothing is shared between calls. Most parse failures do not
 * throw: depending on the method they fall back to 1 January 1900, today's date, null or false.
 * getTimeInThePast builds on isDateInTheFuture, isToday and isYesterday to pick its label.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	/**
	 * Parses day/month/year with optional leading zeros, so "5/3/2020" gives
	 * "2020-03-05T00:00:00.000Z". On either caught exception it calls itself with "01/01/1900",
	 * giving "1900-01-01T00:00:00.000Z". That fallback always parses, so the recursion stops after
	 * one step.
	 */
	public static String formatDate(String date){
		final DateFormat date_original = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
		final DateFormat date_cible = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d;
		try {
			d = date_original.parse(date);
			date = date_cible.format(d) +"T00:00:00.000Z";
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			date = formatDate("01/01/1900");
		}
	    
	    return date;

	}

	/**
	 * month is zero-based like Calendar.MONTH, so (5, 2, 2020) gives "05/03/2020". The default
	 * Calendar is lenient, so an out-of-range day rolls over: (31, 1, 2021) gives "03/03/2021".
	 */
	public static String formatDate(int day, int month, int year){
		final DateFormat date_cible = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		Date d = c.getTime();    
	    return date_cible.format(d);
	}

	/**
	 * Inverse of formatDate(String): "2020-03-05T00:00:00.000Z" gives "05/03/2020". Empty input
	 * gives "", while unparseable input gives today's date rather than the input.
	 */
	public static String reverseFormatDate(String date){
		if(StringUtils.isEmpty(date)){
			return "";
		}else {
			date = date.replace("T00:00:00.000Z", "");
			final DateFormat date_cible = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			final DateFormat date_original = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try {
				Date d = date_original.parse(date);
				date = date_cible.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
				date = date_cible.format(Calendar.getInstance().getTime());
			}

			return date;
		}
	}
	
	/**
	 * time is four digits with no colon, so ("05/03/2020", "1430") gives 5 March 2020 at 14:30
	 * local time. Returns null on a parse failure, so callers must check.
	 */
	public static Date parseDate(String day, String time) {
		String dateInString = day + " " + time;
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HHmm", Locale.getDefault());
		Date date = null;
		try {
			date = format.parse(dateInString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}

	/**
	 * The first matching case wins. A future instant, including one equal to now, gives "". Under
	 * one minute gives the fixed label. Under one hour gives whole minutes, rounded down: 150000
	 * ms gives 2. Otherwise the label is the time alone for today, the yesterday label with the
	 * time, or day, month name and time.
	 */
	public static String getTimeInThePast(Context context, long timestamp) {
		String timeInThePast = "";

		Date date = new Date(timestamp);
		if(isDateInTheFuture(date)){
			return "";
		}

		Date now = new Date();

		long millis = now.getTime() - timestamp;
		if (millis < TimeUnit.MINUTES.toMillis(1)){//moins qu'une minute
			timeInThePast = context.getString(R.string.label_less_than_one_minute);
		} else if (millis >= TimeUnit.MINUTES.toMillis(1)
				&& millis < TimeUnit.HOURS.toMillis(1)) {//plus qu'une minute moins qu'une heure
			int minutes = (int) (millis / TimeUnit.MINUTES.toMillis(1));
			timeInThePast = context.getString(R.string.android_label_past_time_with_param, minutes);
		} else if (isToday(timestamp)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeInThePast = format.format(date);
        } else if (isYesterday(timestamp)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeInThePast = context.getString(R.string.label_yesterday_time_with_param, format.format(date));
        } else {
			DateFormat dfDate = new SimpleDateFormat("dd MMMM", Locale.getDefault());
			DateFormat dfTime = new SimpleDateFormat("HH:mm",Locale.getDefault());
			// DateFormat.format accepts a Number as epoch millis, so passing the long timestamp
			// gives the same text as passing date.
			timeInThePast = context.getString(R.string.label_time_with_params, dfDate.format(date), dfTime.format(timestamp));
		}

		return timeInThePast;
	}
	
	/**
	 * Whole hours and leftover minutes are both truncated: 2 h 5 min 30 s gives hours 2 and
	 * minutes 5, so the text is the hours, the hour label, a space, the minutes and the minutes
	 * label. Exactly 2 h yields only the hours part, with a trailing space. Anything under a
	 * minute, including up to a minute in the past, shows "1" with the minutes label. Further in
	 * the past the values are negative, so nothing is appended.
	 */
	public static String getTimeInTheFuture(Context context, Date d){
		String timeInTheFuture = "";
		long maintenant = System.currentTimeMillis();
		long diff = d.getTime() - maintenant;
		
		int hours = (int) (diff / TimeUnit.HOURS.toMillis(1));
		int minutes = (int) (diff % TimeUnit.HOURS.toMillis(1) / TimeUnit.MINUTES.toMillis(1));
		
		if (hours > 0){
			timeInTheFuture += hours + context.getString(R.string.movies_hour) + " ";
		}
		
		if (minutes > 0){
			timeInTheFuture += minutes + context.getString(R.string.movies_minutes);
		}else if (minutes == 0 && hours == 0){
			timeInTheFuture += 1 + context.getString(R.string.movies_minutes);
		}
		
		return timeInTheFuture;
	}

    /**
     * Returns {day, month, year} with a one-based month: "05/03/2020" gives {5, 3, 2020}.
     * formatDate(int, int, int) expects a zero-based month, so subtract 1 before passing these
     * back. Unparseable input yields today's values.
     */
    public static int [] getDateValues(String day){
        final DateFormat date_cible = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        int [] values = new int[3];

        try {
            Date d = date_cible.parse(day);
            Calendar c = Calendar.getInstance();
            c.setTime(d);

            values[0] = c.get(Calendar.DAY_OF_MONTH);
            values[1] = c.get(Calendar.MONTH)+1;
            values[2] = c.get(Calendar.YEAR);

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            values[0] = c.get(Calendar.DAY_OF_MONTH);
            values[1] =  c.get(Calendar.MONTH)+1;
            values[2] = c.get(Calendar.YEAR);
        }

        return values;
    }

    public static int [] getDateValuesToday(){
        Calendar c = Calendar.getInstance();
        int [] values = new int[3];
        values[0] = c.get(Calendar.DAY_OF_MONTH);
        values[1] =  c.get(Calendar.MONTH)+1;
        values[2] = c.get(Calendar.YEAR);
        return values;
    }

	/**
	 * Formatting and reparsing with a date-only pattern drops the time, leaving local midnight of
	 * the same day. Returns null on a caught exception.
	 */
	public static Date getDateWithoutTime(Date date){

		final DateFormat date_original = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		try {
			return date_original.parse(date_original.format(date));

		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			return null;

		}
	}

	/** Formats the given time in millis with the given formatter */
	public static String getReadableTime(long time, DateFormat formater) {
		return formater.format(new Date(time));
	}
	
	/** Return true if timeInMillis was today */
	public static boolean isToday(long timeInMillis){
		// Day, month and year are compared in the default time zone. Comparing the day of month
		// alone would match the same day in other months.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(timeInMillis);
		Calendar cal2 = Calendar.getInstance();
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}	
	
	/** Return true if timeInMillis was yesterday */
	public static boolean isYesterday(long timeInMillis){
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(timeInMillis);
		Calendar cal2 = Calendar.getInstance();
		// add rolls across month and year boundaries, so on 1 January this compares against 31
		// December of the previous year.
		cal2.add(Calendar.DAY_OF_MONTH, -1);
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

    /** Return true if timeInMillis was tomorrow */
    public static boolean isTomorrow(long timeInMillis){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timeInMillis);
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DAY_OF_MONTH, 1);
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

	/** Return true if date is in the future, false otherwise */
	public static boolean isDateInTheFuture(Date date){
		// A null date makes getTime throw, and the catch leaves false.
		boolean isInTheFuture = false;

		try {
			long dateInMillis = date.getTime();
			long maintenant = System.currentTimeMillis();
			long diff = dateInMillis - maintenant;

			// An instant equal to now counts as future here and also as past in isDateInThePast.
			isInTheFuture = diff >= 0;

		} catch (NullPointerException e){
			//Do nothing
		}

		return isInTheFuture;
	}

    /** Return true if date is in the past, false otherwise */
    public static boolean isDateInThePast(Date date){
        boolean isInThePast = false;

        try {
            long dateInMillis = date.getTime();
            long maintenant = System.currentTimeMillis();
            long diff = dateInMillis - maintenant;

            isInThePast = diff <= 0;

        } catch (NullPointerException e){
            //Do nothing
        }

        return isInThePast;
    }

    /** Return true if end date is in the future and start date in the past */
    public static boolean isNowBetweenDates(Date startDate, Date endDate){
        // Both ends are inclusive, and a null date on either side gives false.
        return (isDateInThePast(startDate) && isDateInTheFuture(endDate));
    }

	/**
	 * A null or non-"dd/MM/yyyy" string gives false instead of throwing.
	 */
	public static boolean isDateXYearsAgo(String date, int xDate){

        boolean result;

        final DateFormat date_original = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            Date d = date_original.parse(date);
            result = isDateXYearsAgo(d, xDate);
        } catch (
                NullPointerException | ParseException e) {
            result = false;
        }
        return result;

    }

    /**
     * The cutoff is now minus xDate years, keeping the current time of day. A lenient Calendar
     * turns 29 February in a non-leap year into 1 March. The result is true only if date is
     * strictly before the cutoff, and a null date gives false.
     */
    public static boolean isDateXYearsAgo(Date date, int xDate){

        boolean result;

        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, now.get(Calendar.YEAR) - xDate);
        try {
            result = now.getTime().after(date);

        } catch (NullPointerException e){
            result = false;
        }

        return result;
    }

}
