/*
 * Keeps bookings made while offline as a Gson JSON array of BookingRequest objects under one key
 * in the client_prefs SharedPreferences file, and reads and rewrites the whole list on each
 * change. Every method is static synchronized on the class, so within the process one
 * read-modify-write cannot interleave with another. removeBooking re-enters that same lock through
 * getQueuedBookings.
 */
package com.zenrovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrovio.app.models.booking.BookingRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OfflineBookingManager {
    private static final String PREF_NAME = "client_prefs";
    private static final String KEY_QUEUE = "offline_bookings_queue";

    public static synchronized void queueBooking(Context context, BookingRequest request) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String currentQueueJson = prefs.getString(KEY_QUEUE, "[]");
        List<BookingRequest> queue;
        try {
            queue = gson.fromJson(currentQueueJson, new TypeToken<List<BookingRequest>>(){}.getType());
            // A stored "null" deserializes to null, and unreadable JSON lands in the catch; both
            // start an empty list, so this save overwrites whatever was stored before.
            if (queue == null) queue = new ArrayList<>();
        } catch (Exception e) {
            queue = new ArrayList<>();
        }
        queue.add(request);
        prefs.edit().putString(KEY_QUEUE, gson.toJson(queue)).apply();
    }

    public static synchronized List<BookingRequest> getQueuedBookings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String currentQueueJson = prefs.getString(KEY_QUEUE, "[]");
        try {
            List<BookingRequest> queue = gson.fromJson(currentQueueJson, new TypeToken<List<BookingRequest>>(){}.getType());
            // Each call returns a freshly parsed list, so editing it changes nothing in storage
            // until queueBooking or removeBooking writes.
            return queue != null ? queue : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static synchronized void removeBooking(Context context, BookingRequest request) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        List<BookingRequest> queue = getQueuedBookings(context);
        
        // Find the first queued booking with the same date, time, address and notes
        BookingRequest toRemove = null;
        // Match on these four fields with Objects.equals, which treats two nulls as equal. Among
        // duplicates only the first is removed per call, and no match leaves storage untouched.
        for (BookingRequest r : queue) {
            if (Objects.equals(r.scheduledDate, request.scheduledDate) &&
                Objects.equals(r.scheduledTime, request.scheduledTime) &&
                Objects.equals(r.address, request.address) &&
                Objects.equals(r.notes, request.notes)) {
                toRemove = r;
                break;
            }
        }
        if (toRemove != null) {
            queue.remove(toRemove);
            prefs.edit().putString(KEY_QUEUE, new Gson().toJson(queue)).apply();
        }
    }

    public static synchronized void clearQueue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // With the key removed, later reads fall back to the "[]" default, which is an empty
        // queue.
        prefs.edit().remove(KEY_QUEUE).apply();
    }
}
