/*
 * Checks the pro upgrade through a billing client whose purchase state tests set with
 * setPurchaseStateForTesting, and which tearDown clears so each test starts unpaid. Unpaid, Go Pro
 * leaves both the banner and the menu item. An owned product found at launch hides both, and a
 * purchase made on an open screen hides that screen's banner and the dashboard's on return. A
 * pending purchase does not count as owned.
 */
package com.fenletra.sensorlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pro version through the billing store, which is unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {
    private static final String PRODUCT = "sensorlab_pro";
    private AppHost host;

    @After
    public void tearDown() {
        // The purchase state is cleared so it cannot carry into the next test.
        BillingClient.clearPurchasesForTesting();
        host.close();
    }

    private int banner() {
        // The banner's visibility, View.VISIBLE or View.GONE in these tests.
        return host.view("adView").getVisibility();
    }

    @Test
    public void unpaidGoProEndsCancelledAndTheBannerStays() throws Exception {
        host = AppHost.typical().launch();
        assertEquals(PRODUCT, host.app.proVersionDetails.getProductId());
        host.menu("Go Pro");
        assertFalse(host.app.isProVersion());
        assertEquals(View.VISIBLE, banner());
        assertTrue(host.menu().contains("Go Pro"));
    }

    @Test
    public void anOwnedProductIsRestoredAtStart() throws Exception {
        // The state is set before launch so the start-up restore finds the product owned.
        BillingClient.setPurchaseStateForTesting(PRODUCT, Purchase.PurchaseState.PURCHASED);
        host = AppHost.typical().launch();
        assertTrue(host.app.isProVersion());
        assertEquals(View.GONE, banner());
        assertFalse(host.menu().contains("Go Pro"));
    }

    @Test
    public void aPurchaseHidesTheBannerOnTheOpenScreen() throws Exception {
        host = AppHost.typical().launch();
        host.tap("chartmain");
        assertEquals(View.VISIBLE, banner());
        // The state is set after the screen is open, so the following Go Pro completes as a
        // purchase.
        BillingClient.setPurchaseStateForTesting(PRODUCT, Purchase.PurchaseState.PURCHASED);
        host.menu("Go Pro");
        assertTrue(host.app.isProVersion());
        assertEquals(View.GONE, banner());
        // On return, the dashboard's banner must also be hidden.
        host.up();
        assertEquals(View.GONE, banner());
    }

    @Test
    public void aPendingPurchaseChangesNothing() throws Exception {
        BillingClient.setPurchaseStateForTesting(PRODUCT, Purchase.PurchaseState.PENDING);
        host = AppHost.typical().launch();
        assertFalse(host.app.isProVersion());
        host.menu("Go Pro");
        assertFalse(host.app.isProVersion());
        assertEquals(View.VISIBLE, banner());
    }
}
