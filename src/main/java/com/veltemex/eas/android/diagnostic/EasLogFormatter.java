/*
 * Turns each java.util.logging record into one text entry: local month-day time with milliseconds,
 * the writing thread's name, a level prefix and the message, then the stack trace of any attached
 * throwable. EasLogger installs it on its file handler, so this is the layout of the on-disk log,
 * e.g. "03-07 14:05:09.042 main E/Login/Panel: text".
 */
package com.veltemex.eas.android.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class EasLogFormatter extends Formatter {

    /**
     * Each entry ends with the platform separator, so a message without newlines takes exactly one
     * line in the file.
     */
    private static String lineSeparator = System.getProperty("line.separator");

    /**
     * "00" pads to at least two digits, e.g. 7 becomes "07"; "000" turns 42 ms into "042".
     */
    private static DecimalFormat twoDigFmt = new DecimalFormat("00");
    private static DecimalFormat threeDigFmt = new DecimalFormat("000");

    @Override
    public synchronized String format(LogRecord logRecord) {
        StringBuilder buf = new StringBuilder();

        // The timestamp is the time format runs, read from a new Calendar, not the time stored in
        // the record.
        Calendar calNow = Calendar.getInstance();
        int month = calNow.get(Calendar.MONTH);
        int day = calNow.get(Calendar.DAY_OF_MONTH);
        int hour = calNow.get(Calendar.HOUR_OF_DAY);
        int minute = calNow.get(Calendar.MINUTE);
        int second = calNow.get(Calendar.SECOND);
        int milli = calNow.get(Calendar.MILLISECOND);

        //month + 1,because Calendar january is 0,febuary is 1 ...
        buf.append(twoDigFmt.format(month + 1));
        buf.append('-');
        buf.append(twoDigFmt.format(day));
        buf.append(' ');
        buf.append(twoDigFmt.format(hour));
        buf.append(':');
        buf.append(twoDigFmt.format(minute));
        buf.append(':');
        buf.append(twoDigFmt.format(second));
        buf.append('.');
        buf.append(threeDigFmt.format(milli));
        buf.append(' ');
        buf.append(Thread.currentThread().getName());
        buf.append(' ');
        // Only SEVERE, WARNING and INFO get a prefix; any other level, such as FINE, leaves the
        // message with no prefix.
        switch (logRecord.getLevel().toString()) {
            case "SEVERE":
                buf.append("E/");
                break;
            case "WARNING":
                buf.append("W/");
                break;
            case "INFO":
                buf.append("I/");
                break;
        }
        buf.append(logRecord.getMessage());
        buf.append(lineSeparator);

        // The trace is printed into a StringWriter so it follows the message line; any exception
        // while printing is swallowed and the entry is still returned.
        if (logRecord.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                logRecord.getThrown().printStackTrace(pw);
                pw.close();
                buf.append(sw.toString());
            } catch (Exception ex) {
            }
        }
        return buf.toString();
    }
}
