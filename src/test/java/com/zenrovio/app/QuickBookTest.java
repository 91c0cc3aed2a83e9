/*
 * Opens QuickBookActivity with a category and a saved client address, then walks the booking flow.
 * The header shows the category and the saved address, a date chip is chosen, and picking a slot
 * reveals the confirm button. The address is changed from a dialog, and after confirming, the
 * screen returns home. Which date chip is active is judged by comparing drawable constant states.
 */
package com.zenrovio.app;

import static com.zenrovio.app.Backend.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** QuickBookActivity, an entry point with category_slug and category_name: date, slot, address, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class QuickBookTest {

  /**
   * Drawables loaded from the same resource share one ConstantState, so comparing it with a view's
   * background shows which drawable the view uses.
   */
  private static Object state(View v, int drawable) {
    return ContextCompat.getDrawable(v.getContext(), drawable).getConstantState();
  }

  @Test
  public void dateSlotAddressAndConfirmation() {
    Context app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences("client_prefs", Context.MODE_PRIVATE).edit()
        .putString("client_address", "Flat 3, Block B, Bahria Town").putString("client_lat", "33.5").commit();
    QuickBookActivity a = Robolectric.buildActivity(QuickBookActivity.class, new Intent(app, QuickBookActivity.class)
        .putExtra("category_slug", "plumber").putExtra("category_name", "Plumber")).setup().get();
    assertEquals("Plumber", ((TextView) a.findViewById(R.id.tvQuickCategoryName)).getText().toString());
    TextView address = a.findViewById(R.id.tvQuickBookAddress);
    assertEquals("Flat 3, Block B, Bahria Town", address.getText().toString());

    LinearLayout dates = a.findViewById(R.id.dateContainer);
    // Seven date chips are built. Clicking the third gives it the active background and leaves the
    // first without it.
    assertEquals(7, dates.getChildCount());
    dates.getChildAt(2).performClick();
    assertSame(state(dates, R.drawable.bg_date_slot_active), dates.getChildAt(2).getBackground().getConstantState());
    assertNotSame(state(dates, R.drawable.bg_date_slot_active), dates.getChildAt(0).getBackground().getConstantState());

    TextView confirm = a.findViewById(R.id.btnConfirmBooking);
    // Confirm stays hidden until a slot is picked. layout binds the slot list so that position 1
    // has a view holder.
    assertEquals(View.GONE, confirm.getVisibility());
    RecyclerView slots = a.findViewById(R.id.rvQuickTimeSlots);
    layout(slots);
    TextView slot = (TextView) slots.findViewHolderForAdapterPosition(1).itemView;
    assertEquals("11:00 AM – 1:00 PM", slot.getText().toString());
    slot.performClick();
    assertEquals(View.VISIBLE, confirm.getVisibility());
    assertEquals("or Book Now →", ((TextView) a.findViewById(R.id.btnBookNow)).getText().toString());

    a.findViewById(R.id.btnChangeAddress).performClick();
    // Picking the first recent address in the change dialog replaces the saved one shown on
    // screen.
    ShadowDialog.getLatestDialog().findViewById(R.id.llRecentAddress1).performClick();
    assertEquals("Home - House # 12, Street 4, Islamabad", address.getText().toString());

    // Confirming shows the overlay on the same screen. Back to home then starts ClientMainActivity
    // and finishes this activity.
    confirm.performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.confirmOverlay).getVisibility());
    a.findViewById(R.id.btnBackToHome).performClick();
    Intent home = shadowOf(a).getNextStartedActivity();
    assertEquals(ClientMainActivity.class.getName(), home.getComponent().getClassName());
    assertTrue(a.isFinishing());
  }
}
