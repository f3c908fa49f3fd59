/*
 * Formats seconds as m:ss, or h:mm:ss when hours is set; e.g. 3725 gives 62:05 or 1:02:05.
 */
package app.sudoku.ui;

public final class TimeFormatter {

	/**
	 * m:ss, or h:mm:ss with hours.
	 */
	public static String format(long seconds, boolean hours) {
		long minutes = seconds / 60;
		
		if (hours) {
			return (minutes / 60) + ":" + twoDigits(minutes % 60) + ":" + twoDigits(seconds % 60);
		}
		
		return minutes + ":" + twoDigits(seconds % 60);
	}
	
	private static String twoDigits(long value) {
		return ((value < 10) ? "0" : "") + value;
	}
}
