/*
 * Walks every nested class of R except styleable and looks up each field's name as a packaged
 * resource of that type, counting the matches and asserting that each found id equals the field's
 * value.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The committed R.java stays the app's R: every packaged resource must sit at its R field's id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packagedResourcesKeepTheirRIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds attribute arrays and indexes rather than resources that
            // getIdentifier can look up.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field field : type.getFields()) {
                int found = res.getIdentifier(field.getName(), type.getSimpleName(), "bradezo.christmas.pack");
                // getIdentifier returns 0 for a name that is not packaged, and such fields are
                // skipped rather than failed.
                if (found != 0) {
                    assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), found);
                    packaged++;
                }
            }
        }
        // The floor keeps the test from passing when almost no lookup succeeds.
        assertTrue("resources packaged: " + packaged, packaged > 300);
    }
}
