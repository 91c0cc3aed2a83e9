/*
 * Tests the vendor side of ChatActivity. Each test creates a booking through VendorHomeTest's
 * shared store and vendor, then opens the chat with the booking id and the partner extras. Client
 * messages are inserted straight into chat_messages, while the vendor's go through the send
 * button, and later client lines reach the screen by polling once time passes on the main looper.
 * A voice message that cannot play and a send the server refuses are both checked through the
 * latest toast.
 */
package com.zenrovio.app;

import static com.zenrovio.app.VendorHomeTest.booking;
import static com.zenrovio.app.VendorHomeTest.store;
import static com.zenrovio.app.VendorHomeTest.toast;
import static com.zenrovio.app.VendorHomeTest.vendor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The vendor's chat with the client of a booking. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
  /**
   * start prepares the signed-in vendor and the store used by the static imports, and finish
   * undoes it after each test.
   */
  @Before public void setUp() throws Exception { VendorHomeTest.start(); }
  @After public void tearDown() { VendorHomeTest.finish(); }

  /**
   * Adds an unread text message from client id 1 to the booking's chat directly in the store, as
   * if sent from the client side.
   */
  private static void clientSays(Map<String, Object> b, String text) {
    store.insert("chat_messages", "booking_id", b.get("id"), "sender_id", 1, "sender_type", "client", "sender_name", "Sara Khan",
        "sender_image", "", "message", text, "message_type", "text", "status", "sent", "is_read", false, "created_at", "2026-12-17 10:05:00");
  }

  /**
   * The id is cast to int because the store returns Object. setup runs the activity to resumed, so
   * loading and polling begin at once.
   */
  private static ActivityController<ChatActivity> chat(Map<String, Object> b) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("booking_id", (int) b.get("id"))
        .putExtra("partner_name", "Sara Khan").putExtra("partner_phone", "03001234567").putExtra("partner_image", "")
        .putExtra("partner_id", 1);
    return Robolectric.buildActivity(ChatActivity.class, i).setup();
  }

  @Test
  public void messagesLoadSendAndArriveByPolling() throws Exception {
    Map<String, Object> b = booking("Wiring Repair", "electrician", "arrived");
    clientSays(b, "Please bring a ladder");
    ActivityController<ChatActivity> c = chat(b);
    RecyclerView rv = c.get().findViewById(R.id.rvMessages);
    // The first load holds only the client's message.
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() == 1);

    ((EditText) c.get().findViewById(R.id.etMessage)).setText("On my way");
    c.get().findViewById(R.id.btnSend).performClick();
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
    // The booking's second stored message is the vendor's, sent with the vendor's own id.
    Map<String, Object> mine = store.where("chat_messages", "booking_id", b.get("id")).get(1);
    assertEquals("On my way", mine.get("message"));
    assertEquals(vendor.get("id"), mine.get("sender_id"));
    // A successful send clears the input.
    assertEquals("", ((EditText) c.get().findViewById(R.id.etMessage)).getText().toString());
    Backend.layout(rv); // the vendor's own message sits on the right
    // Rows for the vendor's own messages are laid out right to left.
    assertEquals(View.LAYOUT_DIRECTION_RTL, rv.findViewHolderForAdapterPosition(1).itemView.getLayoutDirection());

    clientSays(b, "Thanks");
    // Advancing the main looper clock by three seconds lets the poll run and fetch the new line.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() == 3);
    // Driving the activity to destroyed stops its polling before the next test.
    c.pause().stop().destroy();
  }

  @Test
  public void aVoiceMessageThatCannotBePlayedSaysSo() throws Exception {
    Map<String, Object> b = booking("Wiring Repair", "electrician", "arrived");
    store.insert("chat_messages", "booking_id", b.get("id"), "sender_id", 1, "sender_type", "client", "sender_name", "Sara Khan",
        "sender_image", "", "message", "uploads/chat/missing.m4a", "message_type", "voice", "media_duration", "0:07",
        "status", "sent", "is_read", false, "created_at", "2026-12-17 10:05:00");
    ActivityController<ChatActivity> c = chat(b);
    RecyclerView rv = c.get().findViewById(R.id.rvMessages);
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
    Backend.layout(rv);
    // The stored path names no uploaded file, so playback fails and the screen shows a toast
    // instead of crashing.
    rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnPlay).performClick(); // no such media
    assertEquals("Failed to play voice message", toast());
    c.pause().stop().destroy();
  }

  @Test
  public void aMessageTheBackendRefusesStaysInTheInputBar() throws Exception {
    Map<String, Object> b = booking("Leakage Repair", "plumber", null); // nobody's order yet: not the vendor's chat
    ActivityController<ChatActivity> c = chat(b);
    EditText input = c.get().findViewById(R.id.etMessage);
    input.setText("Hello");
    c.get().findViewById(R.id.btnSend).performClick();
    // The failure toast is awaited first. After it the text is still in the box for a resend, and
    // nothing was stored.
    Backend.idleUntil(() -> toast().equals("Message not sent"));
    assertEquals("Hello", input.getText().toString());
    assertEquals(0, store.where("chat_messages", "booking_id", b.get("id")).size());
  }
}
