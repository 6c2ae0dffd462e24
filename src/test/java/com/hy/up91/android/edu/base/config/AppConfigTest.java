/*
 * Checks how AppConfig resolves the special id from productId and how setSpecialId rewrites
 * productId. Before each test the app's init chain is waited for, so that AppConfig.init has run
 * before the fields are set. Special and demo modes are then turned off and the resolved id is
 * cleared.
 */
package com.hy.up91.android.edu.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hy.up91.android.edu.AppChain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The special id rules: read from productId "c<digits>", switched by setSpecialId to "p<id>". */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Before
    public void notSpecialMode() throws InterruptedException {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication()); // its AppConfig.init first
        AppConfig.isSpecialMode = false;
        AppConfig.isDemoMode = false;
        AppConfig.setSpecialId(0); // forget the resolved id
    }

    @Test
    public void specialIdComesFromProductIdUntilSetDirectly() {
        // Restores the build's configured productId, since the other test and setSpecialId both
        // overwrite the field. From this productId the id resolves to 32, and it is not a paper
        // product.
        AppConfig.productId = ProductConfig.productId;
        assertEquals(32, AppConfig.getSpecialId());
        assertFalse(AppConfig.isPaperProduct());

        // Setting the id directly rewrites productId to "p" plus the id, 17 giving "p17". That
        // makes it a paper product and sets the exam title.
        AppConfig.setSpecialId(17);
        assertEquals("p17", AppConfig.productId);
        assertTrue(AppConfig.isPaperProduct());
        assertEquals(17, AppConfig.getSpecialId());
        assertEquals("2018年初级会计考试密押题库", AppConfig.examTitle);
    }

    @Test
    public void productIdWithoutDigitsIsRefused() {
        // "c" has no digits after its prefix, so reading the id out of it throws
        // NumberFormatException.
        AppConfig.productId = "c";
        try {
            AppConfig.getSpecialId();
            fail("no special id in \"c\"");
        } catch (NumberFormatException expected) {
        }
    }
}
