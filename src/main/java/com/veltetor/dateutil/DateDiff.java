/*
 * Computes the absolute number of calendar days between two dates, using Calendars in the default
 * time zone and comparing day-of-year values rather than elapsed milliseconds.
 */
package com.veltetor.dateutil;

import java.util.Calendar;
import java.util.Date;

public class DateDiff {

	// Number of calendar days between the two dates, regardless of their order
	public static int daysBetween(Date lastDate, Date currentDate) {
		Calendar last = Calendar.getInstance();
		last.setTime(lastDate);
		Calendar current = Calendar.getInstance();
		current.setTime(currentDate);
		int day = 0;
		if (last.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			return Math.abs(last.get(Calendar.DAY_OF_YEAR)
					- current.get(Calendar.DAY_OF_YEAR));
		} else {
			// After this swap, last always holds the later year.
			if (current.get(Calendar.YEAR) > last.get(Calendar.YEAR)) {
				Calendar tmp = current;
				current = last;
				last = tmp;
			}
			// Saved before the loop, because each add call moves last back one year; the loop then
			// sums the length of every year from current's year up to the year before last.
			// Example: day 3 against day 360 of a 365-day year one year earlier gives 365 + 3 -
			// 360 = 8.
			int daycount =last.get(Calendar.DAY_OF_YEAR);
			while (last.get(Calendar.YEAR) > current.get(Calendar.YEAR)) {
				last.add(Calendar.YEAR, -1);
				day += last.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			day += ( daycount- current.get(Calendar.DAY_OF_YEAR)) ;
			return day;
		}
	}

}
