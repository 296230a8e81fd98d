// Stand-in for the Play Store's billing service (a billing service is not rebuilt here): installed
// for the billing intent as the Play Store app is on a phone, it connects, gives the details of
// each SKU asked for, holds no purchases and consumes what it is asked to. It sells nothing: a buy
// request answers that the user cancelled it, so no purchase comes back paid. (zzd is billing
// 4.0.0's name for the IInAppBillingService interface.)
package com.valralin.textat.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzd;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PlayStore extends Binder implements zzd {
    public static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public final List<String> skusAsked = new ArrayList<>();
    public final List<String> consumed = new ArrayList<>();

    protected PlayStore() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    /** Installs this service as the phone's Play Store; a store opened after this connects to it. */
    public static <T extends PlayStore> T install(T store) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(BIND));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(SERVICE.getPackageName()).setComponent(SERVICE), SERVICE, store);
        return store;
    }

    /** Installs the Play Store that sells nothing (the host's own, before each run). */
    static void install() {
        install(new PlayStore());
    }

    /** A buy request: answered USER_CANCELED (1), with no purchase screen. */
    protected Bundle buy(String sku) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 1);
        return b;
    }

    protected static Bundle ok() {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        return b;
    }

    private Bundle details(Bundle skus) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : skus.getStringArrayList("ITEM_ID_LIST")) {
            skusAsked.add(s);
            list.add("{\"productId\":\"" + s + "\",\"type\":\"inapp\",\"title\":\"" + s + "\",\"skuDetailsToken\":\"" + s + "\"}");
        }
        Bundle b = ok();
        b.putStringArrayList("DETAILS_LIST", list);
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
