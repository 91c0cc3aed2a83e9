/*
 * Exercises the admin's vendor verification screen and the user profile screen under Robolectric
 * against the in-process backend. Each verification test creates a new pending vendor with
 * pendingVendor(), opens the list through openRow() and acts on that vendor's row. openRow()
 * returns a Supplier that finds the row again by name on each call, because the list reloads after
 * actions. Results are checked in the toast, which toast() waits for, and directly in the store's
 * users, verifications and vendor_services rows.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.zenrovio.app.admin.NativeAdminMainActivity;
import com.zenrovio.app.admin.NativeUserProfileActivity;
import java.util.Map;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** Vendor verifications (approve, reject, documents, services) and the user profile screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AdminVerificationsTest {
  /**
   * Makes each vendor's name, phone, email and CNIC distinct. documentsShowTheCnic rebuilds the
   * expected CNIC from it, so it relies on seq still holding the last insert's value.
   */
  private static int seq;
  private Store store;

  /**
   * Signing in as admin also starts the backend and points the app's client at it.
   */
  @Before
  public void signIn() throws Exception {
    Backend.signIn("admin");
    store = Backend.server().store;
  }

  /** A vendor who signed up and sent documents, waiting for review. */
  private Map<String, Object> pendingVendor() {
    // Incremented before use, so the first vendor of a run gets 1.
    seq++;
    // The name includes seq and the nanosecond clock, so rowOf's exact match finds only this
    // vendor.
    Map<String, Object> v = store.insert("users", "role", "vendor", "name", "Applicant " + seq + "-" + System.nanoTime(),
        "phone", "0311000000" + seq, "email", "applicant" + seq + "@example.com", "status", "pending", "skills", "Plumber",
        "city", "Multan", "created_at", "2026-12-01 10:00:00");
    // One pending CNIC verification with four document image paths; approveVendor checks that this
    // row's status changes too.
    store.insert("verifications", "vendor_id", v.get("id"), "document_type", "cnic", "cnic_number", "36302-1111111-" + seq,
        "status", "pending", "uploaded_at", "2026-12-01 10:05:00", "nic_front_image", "uploads/docs/a" + seq + "_front.jpg",
        "nic_back_image", "uploads/docs/a" + seq + "_back.jpg", "selfie_image", "uploads/docs/a" + seq + "_selfie.jpg",
        "utility_bill_image", "uploads/docs/a" + seq + "_bill.jpg");
    return v;
  }

  /** The vendor's row on the verifications screen, or null once it is gone. */
  private static View rowOf(RecyclerView rv, Object name) {
    // Looks only at laid-out children, so a vendor outside the drawn area also reads as gone. The
    // tall screen from @Config leaves room for many rows.
    for (int i = 0; i < rv.getChildCount(); i++) {
      View row = rv.getChildAt(i);
      if (((TextView) row.findViewById(R.id.tvVendorName)).getText().toString().equals(name)) return row;
    }
    return null;
  }

  private static Supplier<View> openRow(Map<String, Object> vendor) {
    // Built inside the helper so that only the row lookup escapes; each call opens a new activity
    // on the verifications screen.
    NativeAdminMainActivity a = Robolectric.buildActivity(NativeAdminMainActivity.class).setup().get();
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_verifications, 0);
    // Runs the posted screen switch before the list is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView rv = a.findViewById(R.id.recyclerView);
    // Looks the row up on every get() instead of holding a View, because a reload can rebind or
    // recycle the old view.
    Supplier<View> row = () -> rowOf(rv, vendor.get("name"));
    // Times out after ten seconds if the vendor never appears in the list.
    Backend.idleUntil(() -> row.get() != null);
    return row;
  }

  private static void toast(String text) {
    // Waits for this exact toast, since toasts follow asynchronous replies.
    Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void approveVendor() {
    Map<String, Object> v = pendingVendor();
    Supplier<View> row = openRow(v);
    // The list shows only the day part of created_at.
    assertEquals("Applied on: 2026-12-01", ((TextView) row.get().findViewById(R.id.tvDate)).getText().toString());
    // Approval must update both the user and the verification row, and the row must then leave the
    // list.
    row.get().findViewById(R.id.btnApprove).performClick();
    toast("Vendor approved");
    assertEquals("approved", v.get("status"));
    assertEquals("approved", store.find("verifications", "vendor_id", v.get("id")).get("status"));
    Backend.idleUntil(() -> row.get() == null);
  }

  @Test
  public void rejectVendorAfterConfirming() {
    Map<String, Object> v = pendingVendor();
    // Rejecting first asks for confirmation; the positive button confirms it.
    openRow(v).get().findViewById(R.id.btnReject).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    toast("Vendor rejected");
    assertEquals("rejected", v.get("status"));
  }

  @Test
  public void documentsShowTheCnic() {
    Map<String, Object> v = pendingVendor();
    openRow(v).get().findViewById(R.id.btnViewDocs).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    // The documents dialog is titled with the vendor's name and shows the CNIC inserted for this
    // seq.
    assertEquals(v.get("name"), ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
    assertEquals("CNIC: 36302-1111111-" + seq, ((TextView) d.findViewById(R.id.tvCnicNumber)).getText().toString());
    assertNotNull(d.findViewById(R.id.ivUtilityBill));
  }

  @Test
  public void servicesToggleForTheVendor() {
    Map<String, Object> v = pendingVendor();
    openRow(v).get().findViewById(R.id.btnServices).performClick();
    RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rvServices);
    // Services load asynchronously into the dialog; the adapter must list one row per service in
    // the store.
    Backend.idleUntil(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
    assertEquals(store.table("services").size(), rv.getAdapter().getItemCount());
    View leakage = null;
    for (int i = 0; i < rv.getChildCount(); i++) {
      View r = rv.getChildAt(i);
      if (((TextView) r.findViewById(R.id.tvServiceName)).getText().toString().equals("Leakage Repair")) leakage = r;
    }
    // The first toggle must add a vendor_services row and the second remove it. The lookup is by
    // vendor only, which works because a new vendor starts with no services.
    leakage.findViewById(R.id.switchService).performClick();
    toast("Leakage Repair enabled");
    assertNotNull(store.find("vendor_services", "vendor_id", v.get("id")));
    leakage.findViewById(R.id.switchService).performClick();
    toast("Leakage Repair disabled");
    assertNull(store.find("vendor_services", "vendor_id", v.get("id")));
  }

  @Test
  public void userProfileOfTheTargetUser() {
    // A seeded vendor whose profile is expected to list one service.
    Object kamran = store.find("users", "name", "Kamran Ali").get("id");
    Intent intent = new Intent().setClassName("com.zenrovio.app", NativeUserProfileActivity.class.getName())
        .putExtra("target_user_id", (int) kamran);
    // target_user_id selects whose profile is loaded; without it the screen shows the signed-in
    // user.
    NativeUserProfileActivity p = Robolectric.buildActivity(NativeUserProfileActivity.class, intent).setup().get();
    TextView name = p.findViewById(R.id.tvName);
    Backend.idleUntil(() -> name.getText().toString().equals("Kamran Ali"));
    assertEquals("VENDOR", ((TextView) p.findViewById(R.id.tvRole)).getText().toString());
    // Each service line reads as a bullet, the service name and its category in brackets.
    assertEquals("• Leakage Repair (plumber)", ((TextView) p.findViewById(R.id.tvServices)).getText().toString());
  }

  @Test
  public void ownProfileWithoutTargetFromTheDealerScreen() throws Exception {
    // Signing in as dealer replaces the admin session, so the screen without a target shows the
    // dealer's own profile and no services.
    Backend.signIn("dealer");
    NativeUserProfileActivity p = Robolectric.buildActivity(NativeUserProfileActivity.class).setup().get();
    TextView name = p.findViewById(R.id.tvName);
    Backend.idleUntil(() -> name.getText().toString().equals("City Dealer"));
    assertEquals(Store.DEALER_PHONE, ((TextView) p.findViewById(R.id.tvPhone)).getText().toString());
    assertEquals(View.VISIBLE, p.findViewById(R.id.tvNoServices).getVisibility());
  }
}
