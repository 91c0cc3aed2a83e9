/*
 * Tests the dealer home, NativeDealerMainActivity, against the backend store. Category tabs filter
 * the services list, and tapping Book asks for the customer's name and phone in a dialog. The
 * resulting BookingActivity intent carries the customer and the service. The main test then
 * follows the flow through BookingActivity and LocationPickerActivity to a stored booking, using
 * BookingTest's helpers to pick a slot and swipe to confirm. Setup signs in as a dealer and waits
 * for the services list to become visible, which marks the first load as done.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zenrovio.app.admin.NativeUserProfileActivity;
import com.zenrovio.app.dealer.NativeDealerMainActivity;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Store;

/** The dealer home: services under category tabs, booking for a customer at an address picked on the booking screen, the profile icon. */
@RunWith(RobolectricTestRunner.class)
public class DealerTest {
  private NativeDealerMainActivity activity;
  /**
   * Becomes visible only once the first services load has arrived.
   */
  private RecyclerView services;

  @Before
  public void open() throws Exception {
    Backend.signIn("dealer");
    activity = Robolectric.buildActivity(NativeDealerMainActivity.class).setup().get();
    services = activity.findViewById(R.id.rvServices);
    Backend.idleUntil(() -> services.getVisibility() == View.VISIBLE);
  }

  /** Taps Book on the first listed service and fills the customer dialog. */
  private AlertDialog book(String name, String phone) {
    // Laying out the list creates the view holder for position 0. book always takes the first
    // listed service, so the caller chooses a category tab first.
    services.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    services.layout(0, 0, 1080, 4000);
    services.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnBookService).performClick();
    // Gives the click's dialog time to appear.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog's content is a LinearLayout built by the activity, with the name field as child 0
    // and the phone field as child 1.
    LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
    ((EditText) form.getChildAt(0)).setText(name);
    ((EditText) form.getChildAt(1)).setText(phone);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the positive button's handler, which checks the fields and then either starts
    // BookingActivity or shows a toast.
    shadowOf(Looper.getMainLooper()).idle(); // the dialog's button handler runs on the looper
    return dialog;
  }

  @Test
  public void tabsFilterServicesAndBookingCarriesTheCustomer() throws Exception {
    // The profile icon opens the dealer's own profile, so no target_user_id extra is sent.
    activity.findViewById(R.id.ivDealerProfile).performClick();
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals(NativeUserProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertFalse(profile.hasExtra("target_user_id"));

    Store store = Backend.server().store;
    LinearLayout tabs = activity.findViewById(R.id.llCategoriesContainer);
    int tabbed = 0;
    // Expects one tab per category except the "beautician" and "cleaning" slugs, plus one more
    // tab.
    for (Map<String, Object> c : store.table("categories")) if (!"beautician".equals(c.get("slug")) && !"cleaning".equals(c.get("slug"))) tabbed++;
    assertEquals(1 + tabbed, tabs.getChildCount());
    TextView electrician = null;
    // Finds the tab by its text, then checks that selecting it changes its text colour and filters
    // the list to that category's services.
    for (int i = 0; i < tabs.getChildCount(); i++) if ("Electrician".contentEquals(((TextView) tabs.getChildAt(i)).getText())) electrician = (TextView) tabs.getChildAt(i);
    electrician.performClick();
    assertEquals(0xFF16A34A, electrician.getCurrentTextColor());
    assertEquals(store.where("services", "category", "electrician").size(), services.getAdapter().getItemCount());

    // The booked service is the first electrician service in store order, matching the first row
    // of the filtered list. Its id is passed as a string and its price as an int.
    Map<String, Object> first = store.where("services", "category", "electrician").get(0);
    book("Bilal Ahmed", "03111234567");
    Intent booking = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
    assertEquals("Bilal Ahmed", booking.getStringExtra("dealer_client_name"));
    assertEquals("03111234567", booking.getStringExtra("dealer_client_phone"));
    assertEquals(String.valueOf(first.get("id")), booking.getStringExtra("service_id"));
    assertEquals(first.get("name"), booking.getStringExtra("service_name"));
    assertEquals(first.get("price"), booking.getIntExtra("service_price", -1));
    assertEquals("electrician", booking.getStringExtra("service_category"));

    // The dealer picks the customer's address by tapping it on the booking screen, then places the order.
    ActivityController<BookingActivity> screen = Robolectric.buildActivity(BookingActivity.class, booking).setup();
    BookingActivity form = screen.get();
    // Tapping the address opens the picker. The picker in turn starts a map screen for a result,
    // and the result carries the address with lat and lng.
    form.findViewById(R.id.tvSelectedAddress).performClick();
    Intent pick = Objects.requireNonNull(shadowOf(form).getNextStartedActivity(), "the tap opens the location picker");
    LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, pick).setup().get();
    Intent map = shadowOf(picker).getNextStartedActivityForResult().intent;
    shadowOf(picker).receiveResult(map, Activity.RESULT_OK,
        new Intent().putExtra("address", "Shop 4, Blue Area, Islamabad").putExtra("lat", 33.71).putExtra("lng", 73.06));
    // Pausing and resuming the booking screen lets it take up the picked address before the slot
    // is chosen and the order is placed.
    screen.pause().resume();
    BookingTest.pickSlot(form);
    BookingTest.swipe(form);
    Backend.idleUntil(form::isFinishing);
    // The stored booking is found by the customer's phone and carries the address picked on the
    // map.
    assertEquals("Shop 4, Blue Area, Islamabad", store.find("bookings", "client_phone", "03111234567").get("address"));
  }

  @Test
  public void bookingWithoutAPhoneIsRefused() {
    // A phone of only a space counts as missing, so a toast is shown and no screen is started.
    book("Bilal Ahmed", " ");
    assertEquals("Name and Phone are required", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
