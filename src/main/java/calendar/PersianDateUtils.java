/*
 * Checks dates in the Persian (1) and Gregorian (2) calendars using month-start tables and each
 * calendar's leap rule. A month's length is the difference between two adjacent starts, plus one
 * day for the leap month in a leap year.
 */
package calendar;

/**
 * Month tables and leap-year rules of the Persian (1) and Gregorian (2) calendars.
 */
public final class PersianDateUtils
{
	/**
	 * [calendar - 1][m]: days of a common year before month m, for m = 1..13 (index 0 unused).
	 */
	public static final int[][] monthStartDays =
	{
		{ 0, 0, 31, 62, 93, 124, 155, 186, 216, 246, 276, 306, 336, 365 },
		{ 0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 }
	};

	/**
	 * The month that gets the leap day: Esfand and February.
	 */
	public static final byte[] leapMonths = { 12, 2 };

	public static boolean isLeapYear(int calendar, int year)
	{
		if (calendar == 1)
		{
			// Persian leap years fall on eight fixed positions of a 33-year cycle. For example,
			// year 38 gives 38 % 33 = 5, so it is a leap year.
			int cycleYear = year % 33;
			return cycleYear == 1 || cycleYear == 5 || cycleYear == 9 || cycleYear == 13 || cycleYear == 17 || cycleYear == 22 || cycleYear == 26 || cycleYear == 30;
		}
		return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
	}

	public static boolean isValidDate(int calendar, int year, int month, int day)
	{
		if (month < 1 || month > 12)
		{
			return false;
		}
		int[] starts = monthStartDays[calendar - 1];
		// For Esfand (month 12) of calendar 1 this gives 365 - 336 = 29 days, or 30 in a leap
		// year. calendar must be 1 or 2, or the table index goes out of range.
		int length = starts[month + 1] - starts[month] + (month == leapMonths[calendar - 1] && isLeapYear(calendar, year) ? 1 : 0);
		return day >= 1 && day <= length;
	}
}
