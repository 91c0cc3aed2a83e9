/*
 * Checks three shared helpers without any screen flow. These are CartManager's quantity and
 * listener bookkeeping, ImageCompressor's downscaling (read back by decoding its Base64 JPEG), and
 * ForceUpdateManager's callback when there is no newer version or no answer. NATIVE graphics mode
 * lets the compressed bitmaps decode to their real sizes.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import androidx.appcompat.app.AppCompatActivity;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.helpers.ImageCompressor;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.CartManager;
import com.zenrovio.app.utils.ForceUpdateManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Shared plumbing: the cart, photo shrinking and the update check's outcomes that let the app go on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlumbingTest {

  /**
   * Drops the forced-release rows a test added to app_versions, so later tests on the same server
   * see no required update.
   */
  @After
  public void resetUpdate() throws Exception {
    Backend.server().store.table("app_versions").removeIf(v -> Boolean.TRUE.equals(v.get("force_update")));
  }

  /**
   * Two of a 2500 item and one of an 800 item give 3 items and 2 × 2500 + 800 = 5800. Setting the
   * first item to 0 removes its entry altogether. The listener counts one change per setQuantity
   * while it is registered, which makes three, and none after it is removed.
   */
  @Test
  public void cartTotalsFollowQuantitiesAndZeroRemoves() {
    CartManager cart = CartManager.getInstance();
    int[] changes = {0};
    CartManager.CartChangeListener listener = () -> changes[0]++;
    cart.addListener(listener);
    ServicesResponse.ServiceItem ac = item("1", 2500), fan = item("3", 800);
    cart.setQuantity(ac, 2);
    cart.setQuantity(fan, 1);
    assertEquals(3, cart.getTotalItems());
    assertEquals(5800, cart.getTotalPrice());

    cart.setQuantity(ac, 0);
    assertEquals(1, cart.getTotalItems());
    assertEquals(800, cart.getTotalPrice());
    assertFalse(cart.getCartServices().containsKey("1"));
    cart.getCartQuantities().put("3", 9); // callers get a copy
    assertEquals(1, cart.getTotalItems());
    assertEquals(3, changes[0]);

    cart.removeListener(listener);
    cart.setQuantity(fan, 0);
    assertEquals(3, changes[0]);
  }

  /**
   * 1600x900 with a limit of 800 is halved to 800x450, which keeps the aspect ratio. 300x600
   * already fits within 800, so it keeps its size rather than being enlarged.
   */
  @Test
  public void imageCompressorScalesTheLongerSideDownOnly() {
    assertSize(ImageCompressor.bitmapToBase64(Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888), 800, 70), 800, 450);
    assertSize(ImageCompressor.bitmapToBase64(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 800, 70), 300, 600);
  }

  /**
   * A forced row whose version_code equals the running app's is not newer, so the check goes on. A
   * failed request also goes on, and no dialog is shown.
   */
  @Test
  public void updateCheckGoesOnWithoutANewerVersionOrAnAnswer() throws Exception {
    Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // A forced release that is not newer than the running app.
    Backend.server().store.insert("app_versions", "version_code",
        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode, "version_name", "1.0",
        "force_update", true, "update_message", "Please update.");
    assertEquals("go on", check(activity));

    ApiClient.setBaseUrl("http://127.0.0.1:1/"); // nothing listens there
    assertEquals("go on", check(activity));
    assertEquals(null, ShadowDialog.getLatestDialog());
  }

  /**
   * Runs one check and waits on the backend until either callback has recorded its outcome.
   */
  private static String check(Activity activity) {
    String[] outcome = {null};
    ForceUpdateManager.checkForUpdate(activity, new ForceUpdateManager.UpdateCheckCallback() {
      @Override public void onNoUpdateNeeded() { outcome[0] = "go on"; }
      @Override public void onUpdateRequired() { outcome[0] = "update"; }
    });
    Backend.idleUntil(() -> outcome[0] != null);
    return outcome[0];
  }

  private static void assertSize(String base64, int width, int height) {
    // Decoding the JPEG back into a bitmap gives the dimensions the compressor actually produced.
    byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
    Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    assertEquals(width, decoded.getWidth());
    assertEquals(height, decoded.getHeight());
  }

  private static ServicesResponse.ServiceItem item(String id, int price) {
    ServicesResponse.ServiceItem s = new ServicesResponse.ServiceItem();
    s.id = id;
    s.price = price;
    return s;
  }
}
