/*
 * Defines a Callable that asks jslC.access$30200 for a result using the stored key and the fixed
 * argument 9, then passes that result's yDnx() and Su() values to the stored TbLz_2 callback. When
 * Su() is null, zzu.zzk() is passed in its place. call always returns null, so callers see the
 * outcome only through the callback.
 */
package com.android.billingclient.api;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.concurrent.Callable;

final class KCshr_2 implements Callable {
  final jslC INbZ;
  final String aM;
  final TbLz_2 wdx;

  @Override
  public final Object call() throws Exception {
    // The outer instance, the key and the constant 9 go straight to the accessor; the result is
    // read twice below, so it is held in a local.
    final bNQ_2 purchases = jslC.access$30200(this.INbZ, this.aM, 9);
    if (purchases.Su() != null) {
        this.wdx.yDnx(purchases.yDnx(), purchases.Su());
    }
    else {
        // no purchases returned: report an empty list
        this.wdx.yDnx(purchases.yDnx(), zzu.zzk());
    }
    return null;
  }
  
  /**
   * All three fields are final and set only here, so one instance serves a single call.
   */
  KCshr_2(final jslC outer, final String key, final TbLz_2 callback) {
        this.INbZ = outer;
        this.aM = key;
        this.wdx = callback;
    }
}
