/*
 * Checks, through reflection over every nested class of R, that each constant resolves in the
 * packaged resources to the type named by its class and the entry named by its field.
 */
package com.obvotix.lvbp;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every field of the committed R names a packaged resource of that type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyIdOfRNamesItsPackagedResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // The field name is the failure message, so a mismatch points straight at the
                // constant.
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(type.getSimpleName(), field.getName(), res.getResourceEntryName(id));
                checked++;
            }
        }
        // The fixed total of 273 also fails the test when a constant is added to R or removed from
        // it without this count being changed.
        assertEquals(273, checked);
    }
}
