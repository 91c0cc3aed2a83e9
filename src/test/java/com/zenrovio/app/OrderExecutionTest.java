/*
 * Drives OrderExecutionActivity under Robolectric against the Backend test server. Each test
 * starts from a booking row made by VendorHomeTest.booking and opens the screen with open, which
 * returns only once the order has loaded. Photos are supplied through snap, which answers the
 * pending camera request with a small bitmap. Results are checked both on screen and in the server
 * store: order_photos rows, booking fields and the vendor's wallet. The last two tests leave the
 * screen and go through FCMService and NotificationHelper, to check that pushes and notification
 * actions reach the order flow.
 */
package com.zenrovio.app;

import static com.zenrovio.app.VendorHomeTest.booking;
import static com.zenrovio.app.VendorHomeTest.toast;
import static com.zenrovio.app.VendorHomeTest.vendor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrovio.app.adapters.PhotoGalleryAdapter;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.services.FCMService;
import com.zenrovio.app.utils.NotificationHelper;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Order execution, and the new-order notification's Accept and Reject. */
@RunWith(RobolectricTestRunner.class)
public class OrderExecutionTest {
  /**
   * Each test runs between VendorHomeTest.start and finish, so the static store, the vendor map
   * and the toast reader used here all come from that class's setup.
   */
  @Before public void setUp() throws Exception { VendorHomeTest.start(); }
  @After public void tearDown() { VendorHomeTest.finish(); }

  /**
   * Opens the screen for booking b by its id and passes EXTRA_REQUIRE_PHOTOS as a literal extra
   * key. It returns only when tv_order_id reads "#" plus the id, so callers can use views filled
   * from the server data straight away.
   */
  private static OrderExecutionActivity open(Map<String, Object> b, boolean requirePhotos) {
    // The id is cast to int because the screen is given an int extra; an id in the map that is not
    // an Integer would throw ClassCastException here.
    Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderExecutionActivity.class)
        .putExtra(OrderExecutionActivity.EXTRA_ORDER_ID, (int) b.get("id")).putExtra("EXTRA_REQUIRE_PHOTOS", requirePhotos);
    OrderExecutionActivity a = Robolectric.buildActivity(OrderExecutionActivity.class, i).setup().get();
    Backend.idleUntil(() -> ((TextView) a.findViewById(R.id.tv_order_id)).getText().toString().equals("#" + b.get("id")));
    return a;
  }

  /** Answers the camera the screen opened with a thumbnail, as ACTION_IMAGE_CAPTURE does. */
  private static void snap(Activity a) {
    ShadowActivity s = shadowOf(a);
    // Consumes the next recorded startActivityForResult, so each snap must follow exactly one
    // click that opened the camera; the assert rejects any other intent in that place.
    Intent camera = s.getNextStartedActivityForResult().intent;
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The result is routed back with the consumed intent's request code, so it reaches whichever
    // slot or card opened the camera. The 8x8 bitmap under "data" is what the screen gets as the
    // photo.
    s.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
  }

  /**
   * Counts come from the server's store, so they show what was actually uploaded, not what the
   * screen displays.
   */
  private static List<Map<String, Object>> photos(Map<String, Object> b) {
    return VendorHomeTest.store.where("order_photos", "booking_id", b.get("id"));
  }

  /**
   * Runs the main-looper tasks that are due once, so work posted by a dialog button happens before
   * the backend wait starts.
   */
  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /**
   * Happy path for an AC booking with photos required: two arrival photos, two inspection photos,
   * start, then completion with costs. The photo row count grows from 2 to 4, and the timeline
   * ends with four statuses.
   */
  @Test
  public void vendorCarriesAnOrderFromArrivalToCompletion() throws Exception {
    Map<String, Object> b = booking("AC General Service", "ac-services", "assigned");
    OrderExecutionActivity a = open(b, true);
    MaterialButton main = a.findViewById(R.id.btn_main_action);
    assertEquals("I Have Arrived", main.getText().toString());

    // With photos required, the arrival dialog is already showing after open. Each of its two
    // cards opens the camera, and the tools badge turns to Done once its photo is back.
    Dialog arrival = ShadowDialog.getLatestDialog();
    arrival.findViewById(R.id.card_selfie).performClick();
    snap(a);
    arrival.findViewById(R.id.card_tools).performClick();
    snap(a);
    assertEquals("✅ Done", ((TextView) arrival.findViewById(R.id.badge_tools)).getText().toString());
    arrival.findViewById(R.id.btn_submit_arrival).performClick();
    // The toast marks the end of the upload round; only after it are both order_photos rows
    // checked.
    Backend.idleUntil(() -> toast().equals("Photos uploaded!"));
    assertEquals(2, photos(b).size());

    main.performClick();
    // The wait checks both the stored status and the relabelled button, so the inspection list
    // that follows is in its arrived state.
    Backend.idleUntil(() -> "arrived".equals(b.get("vendor_status")) && main.getText().toString().equals("Start Work"));
    RecyclerView slots = a.findViewById(R.id.rv_inspections);
    assertEquals(2, slots.getAdapter().getItemCount()); // an AC item: indoor unit and gas/meter
    // After the upload for slot i, photos holds n = 3 + i rows (the two arrival photos plus this
    // one), and the counter reads (n - 2)/2. For example, i = 0 gives n = 3 and "1/2". The list is
    // laid out before each click so that getChildAt finds the row.
    for (int i = 0; i < 2; i++) {
      Backend.layout(slots);
      slots.getChildAt(i).performClick();
      snap(a);
      int n = 3 + i;
      Backend.idleUntil(() -> photos(b).size() == n && ((TextView) a.findViewById(R.id.tv_inspection_count)).getText().toString().equals((n - 2) + "/2"));
    }
    // The completion banner is only checked after both slots are counted.
    assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.banner_all_complete).getVisibility());

    // Start Work asks for confirmation first. The positive button confirms, and idle runs what
    // that click posted before the wait for the backend.
    main.performClick();
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    idle();
    Backend.idleUntil(() -> "in_progress".equals(b.get("vendor_status")) && main.getText().toString().equals("Work Complete"));
    // start_type is normal here because every inspection was done; compare missing_fined in the
    // compliance test below.
    assertEquals("normal", b.get("start_type"));

    // Labour 700 plus material 250 is totalled live in the dialog as 950, before anything is
    // submitted.
    main.performClick();
    Dialog complete = ShadowDialog.getLatestDialog();
    ((TextView) complete.findViewById(R.id.et_labour_cost)).setText("700");
    ((TextView) complete.findViewById(R.id.et_material_cost)).setText("250");
    assertEquals("Total Bill: Rs. 950", ((TextView) complete.findViewById(R.id.tv_total_bill)).getText().toString());
    complete.findViewById(R.id.btn_submit_complete).performClick();
    Backend.idleUntil(() -> toast().equals("✅ Order submitted for admin approval!"));
    assertEquals("completed_pending_review", b.get("vendor_status"));
    // The submitted labour cost is written to the booking as the number 700.
    assertEquals(700, b.get("labour_cost"));
    // each step is on the timeline of the admin's order details
    StringBuilder timeline = new StringBuilder();
    // Each entry's status is appended with a trailing space, which is why the expected string ends
    // in a space.
    for (Object step : (List<?>) b.get("timeline")) timeline.append(((Map<?, ?>) step).get("status")).append(' ');
    assertEquals("pending arrived in_progress completed_pending_review ", timeline.toString());
  }

  /**
   * The session expires after both photos are taken, so the arrival upload is refused. The dialog
   * stays up for another try, and no photo row is stored.
   */
  @Test
  public void arrivalPhotosRefusedForAnExpiredSessionKeepTheDialog() throws Exception {
    Map<String, Object> b = booking("AC General Service", "ac-services", "assigned");
    OrderExecutionActivity a = open(b, true);
    Dialog arrival = ShadowDialog.getLatestDialog();
    arrival.findViewById(R.id.card_selfie).performClick();
    snap(a);
    arrival.findViewById(R.id.card_tools).performClick();
    snap(a);
    VendorHomeTest.expireSession();
    arrival.findViewById(R.id.btn_submit_arrival).performClick();
    Backend.idleUntil(() -> toast().equals("Upload failed, try again"));
    assertTrue(arrival.isShowing());
    assertTrue(photos(b).isEmpty());
  }

  /**
   * The booking is already arrived and photos are not required, so no arrival dialog opens and the
   * slots take clicks at once. An upload refused for an expired session leaves the counter at 0/2
   * and the banner hidden.
   */
  @Test
  public void inspectionRefusedForAnExpiredSessionIsNotCounted() throws Exception {
    Map<String, Object> b = booking("AC General Service", "ac-services", "arrived");
    OrderExecutionActivity a = open(b, false);
    RecyclerView slots = a.findViewById(R.id.rv_inspections);
    Backend.layout(slots);
    VendorHomeTest.expireSession();
    slots.getChildAt(0).performClick();
    snap(a);
    Backend.idleUntil(() -> toast().equals("Upload failed"));
    assertEquals("0/2", ((TextView) a.findViewById(R.id.tv_inspection_count)).getText().toString());
    assertEquals(android.view.View.GONE, a.findViewById(R.id.banner_all_complete).getVisibility());
  }

  /**
   * The answer to slot 0's upload arrives while slot 1's camera is open. Both photos must still be
   * stored, with the counter going from 1/2 to 2/2.
   */
  @Test
  public void secondInspectionTakenWhileTheFirstUploadsIsUploadedToo() throws Exception {
    Map<String, Object> b = booking("AC General Service", "ac-services", "arrived");
    OrderExecutionActivity a = open(b, false);
    RecyclerView slots = a.findViewById(R.id.rv_inspections);
    Backend.layout(slots);
    slots.getChildAt(0).performClick();
    snap(a);
    slots.getChildAt(1).performClick();
    // the first upload is answered while the camera is open for the second slot
    Backend.idleUntil(() -> ((TextView) a.findViewById(R.id.tv_inspection_count)).getText().toString().equals("1/2"));
    snap(a);
    Backend.idleUntil(() -> ((TextView) a.findViewById(R.id.tv_inspection_count)).getText().toString().equals("2/2"));
    assertEquals(2, photos(b).size());
  }

  /**
   * A gallery row is bound to a photo the test server can serve, then rebound to a photo with no
   * image before the first load can land. After two seconds of idling, the ImageView must still be
   * empty, so the late image was not put into the reused row.
   */
  @Test
  public void galleryRowWithoutAnImageDropsThePreviousPhoto() throws Exception {
    // A real file is placed on the server, so the first photo's load could succeed unless the
    // rebind drops it.
    Backend.server().store.upload("uploads/orders/gallery.jpg", stubs.Store.PLACEHOLDER);
    Order.OrderPhoto shot = new Order.OrderPhoto(), blank = new Order.OrderPhoto();
    shot.imagePath = Backend.server().baseUrl() + "uploads/orders/gallery.jpg";
    PhotoGalleryAdapter gallery = new PhotoGalleryAdapter(null);
    gallery.setPhotos(java.util.Collections.singletonList(shot));
    RecyclerView rv = VendorHomeTest.list(gallery);
    // bound again, to a photo with no image, before the first image has arrived
    gallery.setPhotos(java.util.Collections.singletonList(blank));
    Backend.layout(rv);
    Backend.idleFor(2000);
    assertEquals(null, ((android.widget.ImageView) rv.getChildAt(0).findViewById(R.id.iv_photo)).getDrawable());
  }

  /**
   * 450 is below the 500 minimum, so the toast is checked right after the click with no backend
   * wait. The dialog stays open and the stored status is unchanged.
   */
  @Test
  public void labourUnder500IsRefused() throws Exception {
    Map<String, Object> b = booking("Wiring Repair", "electrician", "in_progress");
    OrderExecutionActivity a = open(b, false);
    a.findViewById(R.id.btn_main_action).performClick();
    Dialog complete = ShadowDialog.getLatestDialog();
    ((TextView) complete.findViewById(R.id.et_labour_cost)).setText("450");
    complete.findViewById(R.id.btn_submit_complete).performClick();
    assertEquals("Minimum labour is Rs. 500", toast());
    assertTrue(complete.isShowing());
    assertEquals("in_progress", b.get("vendor_status"));
  }

  /**
   * Starting work from arrived with no inspection photos opens a compliance dialog. Continuing
   * with no reason picked is refused, while picking forgot leads to a fine confirmation.
   * Confirming it moves the order to in_progress with start_type missing_fined and takes 300 off
   * the wallet.
   */
  @Test
  public void missingInspectionsNeedAReasonAndForgettingCostsTheFine() throws Exception {
    Map<String, Object> b = booking("Wiring Repair", "electrician", "arrived");
    OrderExecutionActivity a = open(b, false);
    a.findViewById(R.id.btn_main_action).performClick();
    Dialog compliance = ShadowDialog.getLatestDialog();
    compliance.findViewById(R.id.btn_continue_anyway).performClick();
    assertEquals("Please select a reason", toast());

    // The balance goes through String.valueOf and parseDouble, so the comparison does not depend
    // on the numeric type stored; the delta is checked within 0.001.
    double wallet = Double.parseDouble(String.valueOf(vendor.get("wallet_balance")));
    compliance.findViewById(R.id.option_forgot).performClick();
    compliance.findViewById(R.id.btn_continue_anyway).performClick();
    Dialog fine = ShadowDialog.getLatestDialog();
    assertEquals("Confirm Fine", VendorHomeTest.title(fine));
    ((androidx.appcompat.app.AlertDialog) fine).getButton(Dialog.BUTTON_POSITIVE).performClick();
    idle();
    Backend.idleUntil(() -> "in_progress".equals(b.get("vendor_status")));
    assertEquals("missing_fined", b.get("start_type"));
    assertEquals(wallet - 300, Double.parseDouble(String.valueOf(vendor.get("wallet_balance"))), 0.001);
  }

  /**
   * A completed booking with one photo row inserted straight into the store shows "1 photos" and a
   * disabled main action. Its directions button opens maps, call opens a tel: URI with the
   * client's phone, and chat opens ChatActivity with the int booking_id.
   */
  @Test
  public void completedOrderShowsPhotosAndItsContactButtonsWork() throws Exception {
    Map<String, Object> b = booking("Leakage Repair", "plumber", "completed_pending_review");
    Backend.server().store.insert("order_photos", "booking_id", b.get("id"), "image_type", "selfie", "service_name", "",
        "image_path", "uploads/orders/x.jpg", "created_at", "2026-12-17 10:30:00");
    OrderExecutionActivity a = open(b, false);
    assertEquals("1 photos", ((TextView) a.findViewById(R.id.tv_photo_count)).getText().toString());
    assertFalse(a.findViewById(R.id.btn_main_action).isEnabled());

    a.findViewById(R.id.btn_directions).performClick();
    assertEquals("com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getPackage());
    a.findViewById(R.id.btn_call).performClick();
    assertEquals("tel:" + b.get("client_phone"), shadowOf(a).getNextStartedActivity().getDataString());
    a.findViewById(R.id.btn_chat).performClick();
    Intent chat = shadowOf(a).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(b.get("id"), chat.getIntExtra("booking_id", -1));
  }

  @Test
  public void approvalBroadcastFromFcmReachesTheOpenOrder() throws Exception {
    Map<String, Object> b = booking("Wiring Repair", "electrician", "completed_pending_review");
    // Refuse, as Android 14 does for a targetSdk of 34, a receiver registered with no exported flag.
    System.setProperty("robolectric.validateReceiverExportFlags", "true");
    try {
      // Robolectric checks the export flag of each receiver the screen registers while opening.
      // The property is cleared in finally so that later tests do not inherit it.
      open(b, false);
    } finally {
      System.clearProperty("robolectric.validateReceiverExportFlags");
    }
    FCMService fcm = Robolectric.setupService(FCMService.class);
    // The order_completed push must reach the receiver of the open screen, which shows an approval
    // toast that includes the payout.
    fcm.onMessageReceived(new RemoteMessage.Builder("vendor").addData("type", "order_completed")
        .addData("booking_id", String.valueOf(b.get("id"))).addData("vendor_payout", "850").addData("commission", "150")
        .addData("points", "5").build());
    Backend.idleUntil(() -> toast().startsWith("✅ Order Approved!"));
    assertTrue(toast().contains("Rs. 850"));
  }

  /**
   * Accept assigns the booking to the signed-in vendor, cancels its notification and starts
   * OrderExecutionActivity with the id as an int extra, although NotificationHelper was given it
   * as a string. Reject stores an order_rejections row and shows a toast.
   */
  @Test
  public void notificationAcceptOpensTheOrderByIntIdAndRejectIsStored() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Map<String, Object> accepted = booking("AC Installation", "ac-services", null);
    Map<String, Object> rejected = booking("Leakage Repair", "plumber", null);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    String id = String.valueOf(accepted.get("id"));
    NotificationHelper.showOrderNotification(app, "AC Installation", "F-8/3", 2.5, id);
    // The notification is found under id.hashCode(); actions[0] is Accept and actions[1] is
    // Reject.
    Notification n = shadowOf(nm).getNotification(id.hashCode());
    n.actions[0].actionIntent.send();
    // The accept is handled after the PendingIntent is sent, so the test waits until some activity
    // start has been recorded before reading it.
    Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(OrderExecutionActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(accepted.get("id"), next.getIntExtra(OrderExecutionActivity.EXTRA_ORDER_ID, -1));
    assertEquals(vendor.get("id"), accepted.get("vendor_id"));
    assertEquals(null, shadowOf(nm).getNotification(id.hashCode()));

    id = String.valueOf(rejected.get("id"));
    NotificationHelper.showOrderNotification(app, "Leakage Repair", "F-8/3", 0, id);
    shadowOf(nm).getNotification(id.hashCode()).actions[1].actionIntent.send();
    Backend.idleUntil(() -> toast().equals("Order Rejected"));
    assertFalse(Backend.server().store.where("order_rejections", "booking_id", rejected.get("id")).isEmpty());
  }
}
