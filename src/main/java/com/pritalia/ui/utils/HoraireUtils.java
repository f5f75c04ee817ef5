/*
 * Holds time helpers that compare timestamps with the device clock: an end-of-day cutoff at 06:00
 * the next morning, an elapsed-hours test, an elapsed-duration label and a birthday match on month
 * and day.
 */
package com.pritalia.ui.utils;

import com.pritalia.datas.bean.User;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HoraireUtils {

    public static boolean stillToday(long timestampInMillis){
        final Calendar today = Calendar.getInstance();
        final Calendar dateFin = Calendar.getInstance();
        dateFin.setTimeInMillis(timestampInMillis);
        // Seconds and milliseconds stay from the timestamp. Both 22:00 and 02:00 on 5 March give a
        // cutoff of 6 March at 06:00.
        dateFin.set(Calendar.HOUR_OF_DAY, 6);
        dateFin.set(Calendar.MINUTE, 0);
        dateFin.add(Calendar.DAY_OF_YEAR, 1);
        return today.before(dateFin);
    }
    
    public static boolean wasXHoursAgo(long timestampInMillis, int hours){
    	final long aujourdhui = System.currentTimeMillis();
    	final long difference = aujourdhui - timestampInMillis;
    
    	// Strictly greater, so exactly hours hours ago gives false.
    	return difference > TimeUnit.HOURS.toMillis(hours);
    }

		public static String getDuration(Date date) {
			if (date == null) {
				return null;
			}

			long diffInMs = System.currentTimeMillis()- date.getTime();

			long hours = TimeUnit.MILLISECONDS.toHours(diffInMs);
			// The minutes left over after whole hours are kept, and the floor below makes them at
			// least 1. So 2 h 05 min gives "02h05'", and exactly 2 h gives "02h01'".
			long minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMs)- TimeUnit.HOURS.toMinutes(hours);

			if (minutes < 1) {
				minutes = 1;
			}

			return String.format(Locale.getDefault(),"%02dh%02d'", hours, minutes);
		}

	public static boolean isBirthdayOf(User user) {

		boolean isBirthday = false;

		if (user != null) {
			try {
				String date = user.getBirthDate();
				date = date.replace("T00:00:00.000Z", "");

				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date birthDate = formatter.parse(date);

				Calendar c = Calendar.getInstance();
				c.setTime(birthDate);

				Calendar today = Calendar.getInstance();

				// Only month and day are compared, so the birth year is ignored. A null user or an
				// unparseable date gives false.
				if (today.get(Calendar.MONTH) == c.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
					isBirthday = true;
				}

			} catch (ParseException e) {
				//do nothing
			}
		}

		return isBirthday;
	}
}
