package com.braneria.sdk.core.mraid;

import android.content.Intent;

/**
 * Builds the calendar app's edit-event intent for a JsCalendarEvent.
 */
public class CalendarEventIntent {

    private CalendarEventIntent() {
    }

    public static class Creator {
        /**
         * The intent is started from the application context, so it carries FLAG_ACTIVITY_NEW_TASK.
         */
        public Intent create(JsCalendarEvent event) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The W3C description is the event's title; its summary becomes the calendar's
            // description.
            intent.putExtra("title", event.getDescription());
            intent.putExtra("description", event.getSummary());
            intent.putExtra("eventLocation", event.getLocation());
            // beginTime and endTime are milliseconds since the epoch; endTime is left out when the
            // page gave no end.
            intent.putExtra("beginTime", event.getStart().getTime());
            if (event.getEnd() != null) {
                intent.putExtra("endTime", event.getEnd().getTime());
            }
            return intent;
        }
    }
}
