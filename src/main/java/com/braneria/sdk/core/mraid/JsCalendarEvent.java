package com.braneria.sdk.core.mraid;

import com.braneria.sdk.utils.DateTimeParser;

import org.json.JSONObject;

import java.util.Date;

/**
 * A calendar event as an MRAID page passes it to createCalendarEvent (W3C calendar fields):
 * description (the event's title), summary, location, start and end as ISO 8601 date-times.
 */
public class JsCalendarEvent {
    private String description;
    private String summary;
    private String location;
    private Date start;
    private Date end;

    private JsCalendarEvent() {
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getLocation() {
        return location;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Null when the page gave no end.
     */
    public Date getEnd() {
        return end;
    }

    /**
     * "start" is required; a date DateTimeParser cannot read throws.
     */
    public static class CalendarEventParser implements JsonParser<JsCalendarEvent> {
        @Override
        public JsCalendarEvent parse(JSONObject json) throws Exception {
            DateTimeParser dateParser = new DateTimeParser();
            JsCalendarEvent event = new JsCalendarEvent();
            // Absent text fields read as "", so the intent gets no missing title, summary or
            // location.
            event.description = json.optString("description", "");
            event.summary = json.optString("summary", "");
            event.location = json.optString("location", "");
            // getString throws when start is absent, so the whole parse fails rather than giving
            // an event without a start.
            event.start = dateParser.parse(json.getString("start"));
            // The end is read only when its key is present; otherwise getEnd() stays null.
            if (json.has("end")) {
                event.end = dateParser.parse(json.getString("end"));
            }
            return event;
        }
    }
}
