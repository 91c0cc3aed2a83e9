package com.zenrovio.app;

import static com.zenrovio.app.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zenrovio.app.fragments.AnnouncementsFragment;
import com.zenrovio.app.fragments.LeaderboardFragment;
import com.zenrovio.app.fragments.OffersFragment;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Vendor tabs as the signed-in vendor sees them: leaderboard, offers, announcements, profile. */
@RunWith(RobolectricTestRunner.class)
public class VendorListsTest {
  private AppCompatActivity host;

  @Before
  public void signIn() throws Exception {
    Backend.signIn("vendor");
    host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
  }

  private View show(Fragment f) {
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    return f.requireView();
  }

  /** Row pos of the list, bound by its adapter. */
  @SuppressWarnings("unchecked")
  static View row(RecyclerView rv, int pos) {
    RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
    RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
    a.bindViewHolder(h, pos);
    return h.itemView;
  }

  @Test
  public void leaderboardShowsPodiumMyRankAndMarksMyOwnRow() {
    View v = show(new LeaderboardFragment());
    Backend.idleUntil(() -> v.findViewById(R.id.card_my_rank).getVisibility() == View.VISIBLE);
    // the seeded vendor is the only one, so first on the podium and in the list
    assertEquals("Ali Raza", text(v, R.id.tv_1st_name));
    assertEquals("#1", text(v, R.id.tv_my_rank_badge));
    // the signed-in vendor's id reaches the adapter: own row named and highlighted
    View mine = row(v.findViewById(R.id.rv_leaderboard), 0);
    assertEquals("Ali Raza (You)", text(mine, R.id.txtName));
    assertEquals("1", text(mine, R.id.txtRank));
  }

  @Test
  public void offersListTheVendorsOffers() {
    View v = show(new OffersFragment());
    RecyclerView rv = v.findViewById(R.id.rv_offers);
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
    View first = row(rv, 0);
    assertEquals("Winter AC Bonus", text(first, R.id.txtOfferTitle));
    assertEquals("10% OFF", text(first, R.id.txtDiscount));
    assertEquals(0.5f, row(rv, 1).getAlpha(), 0.01f); // inactive offer dimmed
    assertEquals(View.GONE, v.findViewById(R.id.empty_state).getVisibility());
  }

  @Test
  public void announcementsCountTheNewOnes() {
    View v = show(new AnnouncementsFragment());
    RecyclerView rv = v.findViewById(R.id.rv_announcements);
    Backend.idleUntil(() -> rv.getAdapter().getItemCount() >= 2);
    assertTrue(text(v, R.id.txtAnnouncementCount).endsWith(" new"));
    Map<String, Integer> badges = new HashMap<>();
    for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
      View r = row(rv, i);
      badges.put(text(r, R.id.tv_title), r.findViewById(R.id.tv_new_badge).getVisibility());
    }
    assertEquals(View.VISIBLE, (int) badges.get("❄️ New AC season rates")); // a day old
    assertEquals(View.GONE, (int) badges.get("🦺 Safety reminder")); // 20 days old
  }

  @Test
  public void profileShowsTheVendorAndOpensMyDocuments() {
    View v = show(new ProfileFragment());
    Backend.idleUntil(() -> text(v, R.id.txtProfileName).equals("Ali Raza"));
    assertEquals("03007654321", text(v, R.id.txtProfilePhone));
    assertEquals("#1", text(v, R.id.perfRank));
    assertEquals("\ud83d\udccd Islamabad", text(v, R.id.txtPerfCity));
    View docs = v.findViewById(R.id.menuMyDocuments);
    assertEquals("My Documents", text(docs, R.id.menuTitle));
    docs.performClick();
    Intent next = shadowOf(host).getNextStartedActivity();
    assertEquals(MyDocumentsActivity.class.getName(), next.getComponent().getClassName());
    v.findViewById(R.id.txtWalletBalance).performClick(); // the wallet's door, with the balance it shows
    assertEquals(VendorWalletActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    assertEquals(text(v, R.id.txtWalletBalance), "Rs. " + host.getSharedPreferences("fixer_prefs", 0).getString("wallet_balance", ""));
  }
}
