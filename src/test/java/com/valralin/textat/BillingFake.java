package com.valralin.textat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.valralin.textat.host.PlayStore;

/**
 * Test-only Play Store: the host's stand-in with a purchase screen. Only {@link #pay} makes a
 * purchase paid, as the Play purchase screen would after the user paid.
 */
final class BillingFake extends PlayStore {
    private String sku;

    /** Installs this Play Store in place of the host's; a store opened after this connects to it. */
    static BillingFake install() {
        return install(new BillingFake());
    }

    /**
     * The Play purchase screen (under the library's ProxyBillingActivity) returns the purchase in
     * this Play purchase state: 0 paid, 4 pending (not paid yet).
     */
    String pay(Activity proxy, int state) {
        String token = "token-" + System.nanoTime();
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.0\",\"packageName\":\"com.valralin.textat\",\"productId\":\""
                        + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + state + ",\"purchaseToken\":\""
                        + token + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(proxy).callOnActivityResult(100, Activity.RESULT_OK, data);
        return token;
    }

    @Override
    protected Bundle buy(String sku) {
        this.sku = sku;
        Bundle b = ok();
        // A broadcast: sent by the library's purchase screen, it starts no screen a test could take for the next one.
        b.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(AppDriver.app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }
}
