/*
 * Builds a calendar event action from a braced property list. It turns startDate and endDate
 * strings in MM/dd/yyyy HH:mm form into epoch milliseconds, using the given time zone or the
 * device default. All parsing happens once in the constructor, and perform hands the stored values
 * to the system event editor.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ClickToCalendar extends AbstractClickToAction {
    
    /**
     * Shared by every instance. The constructor sets its time zone before each use, so dates are
     * read in the zone of the instance being built.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    
    private final PropertiesMap properties;
    private final TimeZone timeZone;
    private final String startDate;
    private String endDate;
    private final boolean allDayEvent;
    private long beginTime;
    private long endTime;
    
    public ClickToCalendar(String url) throws ParseActionException {
        super(url);
        properties = parseProperties(url);
        if (!properties.get("timeZone").isEmpty()) {
            timeZone = TimeZone.getTimeZone(properties.get("timeZone"));
        }
        else {
            timeZone = TimeZone.getDefault();
        }
        DATE_FORMATTER.setTimeZone(timeZone);
        // Only the exact string true makes an all-day event; a missing key or any other value
        // gives false.
        allDayEvent = properties.containsKey("allDay")?
                properties.get("allDay").equals("true"):
            false;
        startDate = properties.get("startDate");
        
        Calendar parsedDate = Calendar.getInstance();
        // Begin time defaults to now, so a startDate that fails to parse still leaves a usable
        // event start.
        beginTime = parsedDate.getTimeInMillis();
        
        // Parse startDate
        try {
            parsedDate.setTime(DATE_FORMATTER.parse(startDate));
            beginTime = parsedDate.getTimeInMillis();
        }
        catch (ParseException e) {
            Log.e(ClickToCalendar.class.getSimpleName() + " throws " + e.getMessage() +
                          " while parsing beginDate, so we use current date time instead.");
        }

        // Parse endDate
        if (!allDayEvent) {
            // The end date is read only for timed events. If it fails to parse, endTime stays 0
            // and perform leaves out the endTime extra.
            endDate = properties.get("endDate");
            try {
                // Reuses parsedDate; its begin value has already been copied into beginTime.
                parsedDate.setTime(DATE_FORMATTER.parse(endDate));
                endTime = parsedDate.getTimeInMillis();
            }
            catch (ParseException e) {
                Log.e(ClickToCalendar.class.getSimpleName() + " throws " + e.getMessage() +
                              " while parsing endDate, so we use current date time instead.");
            }
        }
    }
    
    public String getTitle() {
        return properties.get("title");
    }
    
    public String getLocation() {
        return properties.get("location");
    }
    
    public String getDescription() {
        return properties.get("notes");
    }
    
    public String getEventUrl() {
        return properties.get("url");
    }
    
    public boolean isAllDayEvent() {
        return allDayEvent;
    }
    
    public TimeZone getTimeZone() {
        return timeZone;
    }
    
    public String getStartDate() {
        return startDate;
    }
    
    public String getEndDate() {
        return endDate;
    }
    
    public long getBeginTime() {
        return beginTime;
    }
    
    public long getEndTime() {
        return endTime;
    }
    
    public void perform(final AdModel ad) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // When there are no properties, nothing is launched and no failure is reported.
        if (!properties.isEmpty()) {
            intent.setType("vnd.android.cursor.item/event");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("beginTime", beginTime);
            intent.putExtra("title", getTitle());
            // The event URL and the notes are joined into one description, with the URL first on
            // its own line.
            intent.putExtra("description", getEventUrl() + "\n" + getDescription());
            intent.putExtra("eventLocation", getLocation());
            intent.putExtra("allDay", allDayEvent);
            if (!allDayEvent && endTime != 0) {
                intent.putExtra("endTime", endTime);
            }
            
            try {
                // The activity is started from the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is set. A launch error is logged and reported to the ad.
                ad.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                Log.e(ClickToCalendar.class.getSimpleName() + " throws: " + e.getMessage());
                ad.onClickthroughFailure();
            }
        }
    }
    
}
