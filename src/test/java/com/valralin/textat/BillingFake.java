package com.valralin.textat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only Play Store billing service: bound for the billing intent as the Play Store app would
 * be, it knows every SKU asked for and returns a buy intent. Only {@link #pay} makes a purchase
 * paid, as the Play purchase screen would after the user paid. (zzd is billing 4.0.0's name for
 * the IInAppBillingService interface.)
 */
final class BillingFake extends Binder implements zzd {
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    final List<String> skusAsked = new ArrayList<>();
    final List<String> consumed = new ArrayList<>();
    private String sku;

    private BillingFake() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /** Installs the fake Play Store service; a store opened after this connects to it. */
    static BillingFake install() {
        BillingFake fake = new BillingFake();
        ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(AppDriver.app().getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForService(cn, new IntentFilter(BIND));
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(cn.getPackageName()).setComponent(cn), cn, fake);
        return fake;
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

    private static Bundle ok() {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        return b;
    }

    private Bundle details(Bundle skus) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : skus.getStringArrayList("ITEM_ID_LIST")) {
            skusAsked.add(s);
            list.add("{\"productId\":\"" + s + "\",\"type\":\"inapp\",\"price\":\"₩1,100\",\"price_amount_micros\":1100000000,"
                    + "\"price_currency_code\":\"KRW\",\"title\":\"" + s + "\",\"description\":\"\",\"skuDetailsToken\":\"t\"}");
        }
        Bundle b = ok();
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    private Bundle buy(String sku) {
        this.sku = sku;
        Bundle b = ok();
        // A broadcast: sent by the library's purchase screen, it starts no screen a test could take for the next one.
        b.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(AppDriver.app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    private static Bundle none() {
        Bundle b = ok();
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int zza(int api, String pkg, String token) {
        consumed.add(token);
        return 0;
    }

    @Override
    public int zzb(int api, String pkg, String type) {
        return 0;
    }

    @Override
    public int zzc(int api, String pkg, String type, Bundle extra) {
        return 0;
    }

    @Override
    public Bundle zzd(int api, String pkg, String type, Bundle extra) {
        return ok();
    }

    @Override
    public Bundle zze(int api, String pkg, String token, Bundle extra) {
        consumed.add(token);
        return ok();
    }

    @Override
    public Bundle zzf(int api, String pkg, String sku, String type, String payload) {
        return buy(sku);
    }

    @Override
    public Bundle zzg(int api, String pkg, String sku, String type, String payload, Bundle extra) {
        return buy(sku);
    }

    @Override
    public Bundle zzh(int api, String pkg, String type, String token, Bundle extra) {
        return none();
    }

    @Override
    public Bundle zzi(int api, String pkg, String type, String token) {
        return none();
    }

    @Override
    public Bundle zzj(int api, String pkg, String type, String token, Bundle extra) {
        return none();
    }

    @Override
    public Bundle zzk(int api, String pkg, String type, Bundle skus) {
        return details(skus);
    }

    @Override
    public Bundle zzl(int api, String pkg, String type, Bundle skus, Bundle extra) {
        return details(skus);
    }

    @Override
    public Bundle zzm(int api, String pkg, String sku, String type, Bundle extra) {
        return buy(sku);
    }
}
