/*
 * Checks that Robolectric creates the manifest's application class, that its static getInstance
 * returns that same object, and that the config accessor names the production update-check file.
 */
package com.bralevik.ccfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralevik.ccfree.config.ConfigAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void appStartsConfigurationAndGivesProductionFile() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CCFreeApp);
        assertEquals(RuntimeEnvironment.getApplication(), CCFreeApp.getInstance());
        assertEquals("UpdateCheck_prod.json", new ConfigAccessor().getName());
    }
}
