/*
 * Formats the current date and time as strings and builds a filler string of blank lines.
 */
package de.fendavio.report.report;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleUtils {

    private SimpleDateFormat DATE_FORMAT;
    private String date;

    public String getDate() {
        // Each call creates a new formatter for day-month-year with dashes and overwrites the
        // shared fields.
        DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
        date = DATE_FORMAT.format(getNewDate());
        return date;
    }

    public String getTime() {
        DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
        date = DATE_FORMAT.format(getNewDate());
        return date;
    }


    public String clearString()
    {
        // Starts with one space and adds 100 newline-and-space pairs, which gives 101 lines that
        // each hold a single space.
        String s = " ";
        for (int i = 0; i < 100; i++)
        {
            s = s + "\n ";
        }
        return s;
    }

    private Date getNewDate() {
        return new Date();
    }
}
