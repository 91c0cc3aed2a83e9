/*
 * Keeps one booking's chat current by polling. pollRunnable fetches, then reposts itself every
 * POLL_INTERVAL_MS; onResume starts it, and onPause and onDestroy cancel it. All network work runs
 * on plain background threads through request, and results come back to the main thread through
 * the same handler. The adapter's last message id serves as the cursor for each fetch, and the
 * fetching flag allows one fetch at a time. After a successful send, the next fetch brings the
 * message back instead of the screen adding it locally.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.adapters.ChatAdapter;
import com.zenrovio.app.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The vendor's chat with the client of a booking (extras booking_id, partner_name, partner_phone,
 * partner_image, partner_id). Messages are fetched newer than the last one shown, every few
 * seconds while the screen is in front, and sent from the input bar. Like the dashboard's raw
 * calls, the requests carry the vendor's web session cookie.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Counted from the start of one tick to the next. A tick that finds a fetch still running does
     * nothing.
     */
    private static final long POLL_INTERVAL_MS = 3000;

    private ChatAdapter adapter;
    private RecyclerView rvMessages;
    private EditText etMessage;
    private int bookingId;
    /**
     * Read and written only on the main thread: the handler runs on the main looper, and the flag
     * is cleared inside a post.
     */
    private boolean fetching = false;
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchMessages();
            // fetchMessages returns at once, because the call runs on its own thread, so the next
            // tick is scheduled without waiting for the answer.
            pollHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        bookingId = getIntent().getIntExtra("booking_id", -1);
        String partnerName = getIntent().getStringExtra("partner_name");
        String partnerPhone = getIntent().getStringExtra("partner_phone");
        String partnerImage = getIntent().getStringExtra("partner_image");
        // -1 is the default for a missing extra. The screen closes before any view is set up.
        if (bookingId == -1) { finish(); return; }

        TextView tvPartnerName = findViewById(R.id.tvPartnerName);
        tvPartnerName.setText(partnerName != null ? partnerName : "Client");
        ImageView ivAvatar = findViewById(R.id.ivPartnerAvatar);
        if (partnerImage != null && !partnerImage.isEmpty()) {
            Glide.with(this).load(partnerImage).placeholder(R.drawable.ic_person).circleCrop().into(ivAvatar);
        }
        findViewById(R.id.btnCall).setOnClickListener(v -> {
            // With no phone number, the call button does nothing.
            if (partnerPhone == null || partnerPhone.isEmpty()) return;
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + partnerPhone)));
        });

        // The vendor's own user id, from fixer_prefs, or 0 if none is stored.
        int myId = getSharedPreferences("fixer_prefs", MODE_PRIVATE).getInt("user_id", 0);
        adapter = new ChatAdapter(myId);
        // Starts empty; the first poll fills it.
        adapter.setMessages(new ArrayList<>());
        rvMessages = findViewById(R.id.rvMessages);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input bar.
        lm.setStackFromEnd(true);
        rvMessages.setLayoutManager(lm);
        rvMessages.setAdapter(adapter);

        etMessage = findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(v -> sendMessage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means a repeated onResume never runs two polling chains.
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.post(pollRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pollHandler.removeCallbacks(pollRunnable);
    }

    /** Fetches the messages newer than the last one shown and appends them. */
    private void fetchMessages() {
        if (fetching) return;
        fetching = true;
        // Read on the main thread, before the worker thread starts.
        int lastId = adapter.getLastMessageId();
        new Thread(() -> {
            List<ChatAdapter.ChatMessage> fresh = new ArrayList<>();
            try {
                JSONObject json = request("GET", "api/vendor/get_chat_messages.php?booking_id=" + bookingId + "&last_id=" + lastId, null);
                // A null answer (non-200) or success false leaves the list empty.
                JSONArray arr = json != null && json.optBoolean("success") ? json.optJSONArray("messages") : null;
                for (int i = 0; arr != null && i < arr.length(); i++) fresh.add(parse(arr.getJSONObject(i)));
            } catch (Exception ignored) {}
            pollHandler.post(() -> {
                fetching = false;
                // The flag is cleared before the isFinishing check, so it can never stay set.
                if (isFinishing()) return;
                for (ChatAdapter.ChatMessage m : fresh) {
                    // A message sent meanwhile may already have been appended by an earlier fetch.
                    if (m.id > adapter.getLastMessageId()) adapter.addMessage(m);
                }
                // Scrolls to the last item whenever the answer carried any messages.
                if (!fresh.isEmpty()) rvMessages.scrollToPosition(adapter.getItemCount() - 1);
            });
        }).start();
    }

    private void sendMessage() {
        String text = etMessage.getText().toString().trim();
        if (text.isEmpty()) return;
        // The field is cleared right away and refilled if the send fails.
        etMessage.setText("");
        // 0 if the partner_id extra is missing.
        int partnerId = getIntent().getIntExtra("partner_id", 0);
        new Thread(() -> {
            JSONObject json = null;
            try {
                // Only the message text needs URL encoding. The ids are ints.
                json = request("POST", "api/vendor/send_chat_message.php", "booking_id=" + bookingId
                        + "&receiver_id=" + partnerId + "&message=" + URLEncoder.encode(text, "UTF-8"));
            } catch (Exception ignored) {}
            boolean sent = json != null && json.optBoolean("success");
            pollHandler.post(() -> {
                if (isFinishing()) return;
                if (sent) {
                    // The sent message is not appended here. It arrives through this fetch with
                    // its server id, which then serves as the next cursor.
                    fetchMessages();
                } else {
                    etMessage.setText(text);
                    Toast.makeText(this, "Message not sent", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    /** A raw call to the backend with the session cookie; the JSON answer, or null on an HTTP error. */
    private JSONObject request(String method, String path, String form) throws Exception {
        // The path is appended directly to BASE_URL, so callers pass it without a leading slash.
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiClient.BASE_URL + path).openConnection();
        conn.setRequestMethod(method);
        String cookies = ApiClient.getSessionCookie();
        // Without a stored session cookie, the request goes out with no Cookie header.
        if (cookies != null) conn.setRequestProperty("Cookie", cookies);
        // Only the connect timeout is set, at 10 seconds.
        conn.setConnectTimeout(10000);
        // A non-null form is written as a UTF-8 url-encoded body, so the request has a body.
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        }
        // Any status other than 200 gives null, which callers treat as a failed call.
        if (conn.getResponseCode() != 200) return null;
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) sb.append(line);
        }
        // A body that is not a JSON object throws here. Both callers catch the exception.
        return new JSONObject(sb.toString());
    }

    /**
     * Missing ints become 0 and missing or false is_read becomes false. Missing strings become
     * null, except message_type, which defaults to "text".
     */
    private static ChatAdapter.ChatMessage parse(JSONObject o) {
        ChatAdapter.ChatMessage m = new ChatAdapter.ChatMessage();
        m.id = o.optInt("id");
        m.senderId = o.optInt("sender_id");
        m.replyToId = o.optInt("reply_to_id");
        m.senderType = o.optString("sender_type", null);
        m.senderName = o.optString("sender_name", null);
        m.senderImage = o.optString("sender_image", null);
        m.message = o.optString("message", null);
        m.messageType = o.optString("message_type", "text");
        m.mediaType = o.optString("media_type", null);
        m.mediaUrl = o.optString("media_url", null);
        m.mediaDuration = o.optString("media_duration", null);
        m.status = o.optString("status", null);
        m.createdAt = o.optString("created_at", null);
        m.replyToMessage = o.optString("reply_to_message", null);
        m.replyToSender = o.optString("reply_to_sender", null);
        m.isRead = o.optBoolean("is_read");
        return m;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pollHandler.removeCallbacks(pollRunnable);
        // The adapter may be null if onCreate closed the screen before creating it.
        if (adapter != null) adapter.releasePlayer();
    }
}
