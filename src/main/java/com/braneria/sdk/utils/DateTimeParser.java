/*
 * Parses ISO 8601 date-time strings into Date values in UTC. parse picks a format only from the
 * string's length and, for longer forms, whether it ends in 'Z'. Simple forms go to a
 * SimpleDateFormat set to UTC; forms with a numeric offset are parsed without the offset and then
 * shifted by it. Any exception raised along the way, including one from null or empty input,
 * reaches the caller as DateTimeParseException.
 */
package com.braneria.sdk.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeParser {
    public static class DateTimeParseException extends Exception {
        public DateTimeParseException(String msg) {
            super(msg);
        }
    }

    /**
     * Seconds, not milliseconds; parseHourMinute multiplies by 1000 at the end.
     */
    private static final long ONE_HOUR = 3600;
    private static final long ONE_MINUTE = 60;

    enum Iso8601DateTimeType {
        /**
         * Each length is the character count of that form, e.g. 17 for yyyy-MM-ddTHH:mmZ and 25
         * for yyyy-MM-ddTHH:mm:ss+hh:mm; ZONE is the 5 characters of hh:mm without the sign.
         */
        YYYY(4), YYYY_MM(7), YYYY_MM_DD(10), YYYY_MM_DD_T_HH_MM_Z(17), YYYY_MM_DD_T_HH_MM_SS_Z(20), YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS(22), YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS(25), ZONE(5);
        public final int length;

        Iso8601DateTimeType(int length) {
            this.length = length;
        }
    }

    interface FormatString {
        public static final String YYYY = "yyyy";
        public static final String YYYY_MM = "yyyy-MM";
        public static final String YYYY_MM_DD = "yyyy-MM-dd";
        public static final String YYYY_MM_DD_T_HH_MM_Z = "yyyy-MM-dd'T'HH:mm'Z'";
        public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    }

    /**
     * Accepts hours 00 to 23 and minutes 00 to 59, which also guarantees digits at positions 0, 1,
     * 3 and 4.
     */
    private static final String HH_MM_MATCHER = "^(0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";


    /**
     * Only length and last character are checked; the date parser validates the content later. A
     * 'Z' string of length 20 is read as having seconds and any other 'Z' length as minutes only.
     * A non-'Z' string of length 25 gets the seconds-with-offset form and any other unmatched
     * length the minutes-with-offset form.
     */
    private Iso8601DateTimeType determineFormatType(String dt) {
        Iso8601DateTimeType formatType = null;

        int length = dt.length();
        if (length == Iso8601DateTimeType.YYYY.length) {
            formatType = Iso8601DateTimeType.YYYY;
        } else if (length == Iso8601DateTimeType.YYYY_MM.length) {
            formatType = Iso8601DateTimeType.YYYY_MM;
        } else if (length == Iso8601DateTimeType.YYYY_MM_DD.length) {
            formatType = Iso8601DateTimeType.YYYY_MM_DD;
        } else {
            // An empty string throws here because charAt(-1) is out of range; parse wraps that
            // exception.
            char lastChar = dt.charAt(length - 1);
            if (lastChar == 'Z') {
                if (length == Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_Z.length) {
                    formatType = Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_Z;
                } else {
                    formatType = Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_Z;
                }

            } else {
                if (length == Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS.length) {
                    formatType = Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS;
                } else {
                    formatType = Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS;
                }

            }
        }
        return formatType;
    }

    /**
     * Parse the string into Java date object
     *
     * @param dt the ISO 8601 date-time string
     * @return Java date object
     * @throws DateTimeParseException
     */
    public Date parse(String dt) throws Exception {

        Date jDate = null;
        try {
            Iso8601DateTimeType formatType = determineFormatType(dt);
            // ZONE needs no case because determineFormatType never returns it.
            switch (formatType) {
                case YYYY:
                    jDate = parseSimpleDateTimeFormat(dt, FormatString.YYYY);
                    break;
                case YYYY_MM:
                    jDate = parseSimpleDateTimeFormat(dt, FormatString.YYYY_MM);
                    break;
                case YYYY_MM_DD:
                    jDate = parseSimpleDateTimeFormat(dt, FormatString.YYYY_MM_DD);
                    break;
                case YYYY_MM_DD_T_HH_MM_SS_Z:
                    jDate = parseSimpleDateTimeFormat(dt, FormatString.YYYY_MM_DD_T_HH_MM_SS_Z);
                    break;
                case YYYY_MM_DD_T_HH_MM_Z:
                    jDate = parseSimpleDateTimeFormat(dt, FormatString.YYYY_MM_DD_T_HH_MM_Z);
                    break;
                case YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS:
                case YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS:
                    jDate = parseDateTimeWithOffset(formatType, dt);
                    break;
            }
        } catch (Exception e) {
            throw new DateTimeParseException("Opps!!! " + e.getMessage());
        }
        return jDate;
    }

    private Date parseSimpleDateTimeFormat(String dt, String formatString) throws Exception {
        DateFormat df = new SimpleDateFormat(formatString);
        // The 'Z' in the patterns is matched only as literal text, so this UTC zone is what makes
        // those times UTC; date-only forms yield UTC midnight.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.parse(dt);
    }

    private Date parseDateTimeWithOffset(Iso8601DateTimeType formatType, String dt) throws Exception {

        DateFormat df = null;

        if (formatType == Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS) {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        }

        // Length of the text before the sign: the form length minus 5 for hh:mm and 1 for the
        // sign, e.g. 22 - 5 - 1 = 16 for yyyy-MM-ddTHH:mm.
        int lengthOfSimpleDate = formatType.length - Iso8601DateTimeType.ZONE.length - 1;
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = df.parse(dt.substring(0, lengthOfSimpleDate));
        // Undoes the offset to reach UTC: a '+' zone is ahead of UTC, so its offset is subtracted.
        // For a 22-character input ending in +02:00, 7,200,000 ms come off and 10:00 becomes 08:00
        // UTC. Any character other than '+' at that position is treated as a minus.
        return dt.charAt(lengthOfSimpleDate) == '+' ? new Date(d.getTime() - parseHourMinute(dt.substring(lengthOfSimpleDate + 1))) : new Date(d.getTime() + parseHourMinute(dt.substring(lengthOfSimpleDate + 1)));

    }

    private long parseHourMinute(String hourMinute) throws DateTimeParseException {
        if (hourMinute == null) {
            throw new IllegalArgumentException("hh:mm is null bro");
        }

        if (!hourMinute.matches(HH_MM_MATCHER)) {
            throw new DateTimeParseException("Failed to parse hour and minutes offset. Is it in the form 'hh:mm'? = " + hourMinute);
        }

        long offset = 0;
        try {
            // For 05:30 this line adds 5 * 3600 = 18000 seconds and the next adds 30 * 60 = 1800,
            // so 19,800,000 ms are returned.
            offset += (toInt(hourMinute.charAt(0)) * 10 + toInt(hourMinute.charAt(1))) * ONE_HOUR;
            offset += (toInt(hourMinute.charAt(3)) * 10 + toInt(hourMinute.charAt(4))) * ONE_MINUTE;

        } catch (Exception e) {
            throw new DateTimeParseException("Failed to parse hour and minutes offset. Is it in the form 'hh:mm'? = " + hourMinute + ", exception: " + e.getMessage());
        }

        return offset * 1000;
    }

    private static int toInt(char numberChar) {
        // Turns a digit character into its value by code distance, e.g. '7' - '0' = 7.
        return numberChar - '0';
    }

}
