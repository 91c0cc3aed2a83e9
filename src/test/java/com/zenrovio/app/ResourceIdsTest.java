/*
 * Goes through each nested class of R and each static field in it by reflection, and resolves
 * every value with the runtime Resources. Each id must name a resource of the class's type whose
 * entry name matches the field name. More than 1000 fields must be seen, so a nearly empty R
 * cannot pass.
 */
package com.zenrovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build keeps every id of the committed R.java: each names the resource of its type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
  @Test
  public void committedIdsMatchTheTable() throws Exception {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    int n = 0;
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field f : type.getDeclaredFields()) {
        int id = f.getInt(null);
        assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
        // Entry names may contain dots where field names have underscores, hence the replace
        // before comparing.
        assertEquals(f.getName(), res.getResourceEntryName(id).replace('.', '_'));
        n++;
      }
    }
    assertTrue(n > 1000);
  }
}
