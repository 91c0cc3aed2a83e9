/*
 * Handles the Accept and Reject buttons of an order notification. The sound is stopped and the
 * notification is cancelled before the id is checked as a number, so a bad id still clears the
 * alert. goAsync() keeps the broadcast alive while the request runs, and each callback path and
 * the unknown-action branch calls pending.finish() exactly once.
 */
package com.zenrovio.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.zenrovio.app.OrderExecutionActivity;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.OrderResponse;
import com.zenrovio.app.utils.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Accept and Reject buttons of a new-order notification (NotificationHelper.showOrderNotification).
 * Either one stops the order sound and removes the notification, then sends the same request the
 * dashboard sends; an accepted order opens OrderExecutionActivity as the dashboard does.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    private static final String ACTION_ACCEPT = "com.zenrovio.app.ACCEPT_ORDER";
    private static final String ACTION_REJECT = "com.zenrovio.app.REJECT_ORDER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String orderId = intent.getStringExtra("extra_order_id");
        // Without an id, nothing is done at all, not even stopping the sound.
        if (orderId == null) return;

        NotificationHelper.stopOrderSound();
        // showOrderNotification posts the order under the hash of its id.
        NotificationManagerCompat.from(context).cancel(orderId.hashCode());

        int bookingId;
        // A non-numeric id returns before goAsync(), so there is no pending result to finish.
        try { bookingId = Integer.parseInt(orderId.trim()); } catch (NumberFormatException e) { return; }
        // For the id "42", the body sent is {"booking_id": 42}.
        Map<String, Object> body = new HashMap<>();
        body.put("booking_id", bookingId);
        // The application context is used because the callbacks run after onReceive has returned.
        Context app = context.getApplicationContext();
        PendingResult pending = goAsync();

        if (ACTION_ACCEPT.equals(action)) {
            ApiClient.getApi(app).acceptOrder(body).enqueue(new Callback<OrderResponse>() {
                @Override
                public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                    // Success needs both an HTTP success and a true success flag in the body.
                    if (response.isSuccessful() && response.body() != null && response.body().success) {
                        Toast.makeText(app, "Order Accepted!", Toast.LENGTH_SHORT).show();
                        // OrderExecutionActivity reads the id as an int.
                        Intent open = new Intent(app, OrderExecutionActivity.class);
                        // NEW_TASK is required to start an activity from a context that is not an
                        // activity.
                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        open.putExtra(OrderExecutionActivity.EXTRA_ORDER_ID, bookingId);
                        open.putExtra("EXTRA_REQUIRE_PHOTOS", true);
                        app.startActivity(open);
                    } else {
                        String error = response.body() != null && response.body().error != null ? response.body().error : "Failed to accept order";
                        Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
                    }
                    // The pending result is finished after the activity start or the error toast,
                    // so the process stays alive for either.
                    pending.finish();
                }
                @Override public void onFailure(Call<OrderResponse> call, Throwable t) {
                    Toast.makeText(app, "Network error", Toast.LENGTH_SHORT).show();
                    pending.finish();
                }
            });
        } else if (ACTION_REJECT.equals(action)) {
            ApiClient.getApi(app).rejectOrder(body).enqueue(new Callback<OrderResponse>() {
                @Override public void onResponse(Call<OrderResponse> call, Response<OrderResponse> r) {
                    // This toast appears for any reply, whether or not the reply reports success.
                    Toast.makeText(app, "Order Rejected", Toast.LENGTH_SHORT).show();
                    pending.finish();
                }
                @Override public void onFailure(Call<OrderResponse> call, Throwable t) {
                    Toast.makeText(app, "Network error", Toast.LENGTH_SHORT).show();
                    pending.finish();
                }
            });
        } else {
            // An unknown action sends no request, so the pending result is finished at once.
            pending.finish();
        }
    }
}
