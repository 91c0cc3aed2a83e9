/*
 * Tests the vendor's account screens against the Backend server: the document view, the wallet
 * top-up and the identity verification. Each test signs in as the seeded vendor, drives an
 * activity through its views, waits with Backend.idleUntil for the network reply, and then checks
 * the screen and the rows the server's store recorded. Where a test changes the shared vendor row,
 * a finally block puts it back.
 */
package com.zenrovio.app;

import static com.zenrovio.app.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** The vendor's documents, wallet top-up and verification against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VendorAccountTest {

  @Test
  public void myDocumentsShowsVerificationAndOpensADocument() throws Exception {
    Backend.signIn("vendor");
    MyDocumentsActivity a = Robolectric.buildActivity(MyDocumentsActivity.class).setup().get();
    View root = a.getWindow().getDecorView();
    // Waiting on the police status means the documents reply has been shown before the other
    // fields are read.
    Backend.idleUntil(() -> text(root, R.id.txtPoliceStatus).equals("Under Review"));
    assertEquals("2019-03-15", text(root, R.id.txtCnicIssueDate));
    assertEquals(View.VISIBLE, a.findViewById(R.id.imgPoliceDoc).getVisibility());
    // An image with a document opens it in a dialog titled after the document; one with none gives
    // a toast.
    a.findViewById(R.id.imgNicFront).performClick();
    assertEquals("NIC Front", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    a.findViewById(R.id.imgUtilityBill).performClick();
    assertEquals("No document uploaded", ShadowToast.getTextOfLatestToast());
  }

  private static VendorWalletActivity wallet(String amount, String tid) {
    // Fills amount and TID and presses submit without waiting, so each caller waits for its own
    // outcome.
    VendorWalletActivity a = Robolectric.buildActivity(VendorWalletActivity.class).setup().get();
    ((EditText) a.findViewById(R.id.etTopupAmount)).setText(amount);
    ((EditText) a.findViewById(R.id.etTopupTid)).setText(tid);
    a.findViewById(R.id.btnSubmitTopup).performClick();
    return a;
  }

  @Test
  public void walletTopupIsStoredForTheSignedInVendor() throws Exception {
    int vendorId = Backend.signIn("vendor").user.id;
    // A TID unique to this run, so find() locates this test's row and not one left earlier in the
    // shared store.
    String tid = "TID" + System.nanoTime();
    VendorWalletActivity a = wallet("1500", tid);
    Backend.idleUntil(a::isFinishing);
    assertEquals("Top-up submitted. Waiting for admin approval.", ShadowToast.getTextOfLatestToast());
    // user_id goes out as the int the sign-in stored, so the stand-in files it under this vendor
    Map<String, Object> row = Backend.server().store.find("wallet_topups", "tid", tid);
    assertEquals(vendorId, row.get("user_id"));
    // The amount must come back as the Integer 1500; a String or a Double would not be equal.
    assertEquals(1500, row.get("amount"));
  }

  @Test
  public void walletRefusesEmptyFieldsAndTheServersRefusal() throws Exception {
    Backend.signIn("vendor");
    wallet("", "T1");
    // Asserted without idling: an empty field is refused on the device, before any request.
    assertEquals("Please enter both amount and TID", ShadowToast.getTextOfLatestToast());
    VendorWalletActivity a = wallet("50", "T2");
    // 50 passes the local check and is refused by the server, whose message is shown as the toast.
    Backend.idleUntil(() -> "Minimum top-up is Rs. 100".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(a.isFinishing());
    // The button is enabled again after the refusal so the vendor can resubmit.
    assertTrue(a.findViewById(R.id.btnSubmitTopup).isEnabled());
  }

  /** Takes a photo with the button: the camera hands back a thumbnail under "data". */
  private static void photo(VendorOnboardingActivity a, int button) {
    a.findViewById(button).performClick();
    ShadowActivity s = shadowOf(a);
    // The button starts the camera for a result; the test answers it at once with RESULT_OK and a
    // 40 by 30 bitmap.
    Intent camera = s.getNextStartedActivityForResult().intent;
    s.receiveResult(camera, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void verificationSendsCnicAndPhotos() throws Exception {
    int vendorId = Backend.signIn("vendor").user.id;
    Store store = Backend.server().store;
    Map<String, Object> vendor = store.byId("users", vendorId);
    vendor.put("status", "rejected"); // the dashboard's "Action Required" sends the vendor here
    // The row is the store's live map, so the status change would outlast this test without the
    // finally block.
    try {
      VendorOnboardingActivity a = Robolectric.buildActivity(VendorOnboardingActivity.class).setup().get();
      ((EditText) a.findViewById(R.id.etCnicNumber)).setText("35202-7654321-9");
      photo(a, R.id.btnUploadCnicFront);
      photo(a, R.id.btnUploadCnicBack);
      photo(a, R.id.btnUploadSelfie);
      a.findViewById(R.id.btnSubmitVerification).performClick();
      Backend.idleUntil(a::isFinishing);
      Map<String, Object> p = store.find("vendor_profiles", "vendor_id", vendorId);
      assertEquals("35202-7654321-9", p.get("cnic_number"));
      // The stored selfie path has a matching row in uploads, so the photo itself reached the
      // server.
      assertNotNull(store.find("uploads", "path", p.get("selfie_image")));
      // the dashboard now shows the submission under review
      a.getSharedPreferences("fixer_prefs", 0).edit().putBoolean("privacy_accepted", true).commit();
      MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
      TextView title = home.findViewById(R.id.txt_empty_title);
      Backend.idleUntil(() -> title.getText().toString().equals("⏳ Account Under Review"));
    } finally {
      // Set to approved whether or not the test passed.
      vendor.put("status", "approved");
    }
  }

  @Test
  public void verificationWithMissingFieldsIsNotSent() throws Exception {
    Backend.signIn("vendor");
    VendorOnboardingActivity a = Robolectric.buildActivity(VendorOnboardingActivity.class).setup().get();
    EditText cnic = a.findViewById(R.id.etCnicNumber);
    a.findViewById(R.id.btnSubmitVerification).performClick();
    // With no CNIC number the field's error is set and nothing is sent.
    assertEquals("CNIC number is required", cnic.getError().toString());
    cnic.setText("35202-7654321-9");
    photo(a, R.id.btnUploadCnicFront);
    a.findViewById(R.id.btnSubmitVerification).performClick();
    // One photo of three is not enough: the submission is refused with a toast and the button
    // stays enabled.
    assertEquals("Please add CNIC front, CNIC back and selfie photos", ShadowToast.getTextOfLatestToast());
    assertTrue(a.findViewById(R.id.btnSubmitVerification).isEnabled());
  }
}
