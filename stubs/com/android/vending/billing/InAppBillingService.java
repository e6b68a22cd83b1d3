package com.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Stand-in for the Google store's in-app billing service, which is not on this machine. It
 * answers for a user who has paid for nothing: no item is owned and a purchase ends unbought.
 * Only a test's own call to completePurchase stands for a user who pays; the stand-in keeps that
 * in a preferences file of its own, as the store keeps it on a device.
 */
public final class InAppBillingService {

  private static SharedPreferences paidItems(Context context) {
    return context.getSharedPreferences("store_paid_items", Context.MODE_PRIVATE);
  }

  public static void completePurchase(Context context, String sku) {
    paidItems(context).edit().putBoolean(sku, true).apply();
  }

  public static Set<String> getPurchases(Context context) {
    return paidItems(context).getAll().keySet();
  }

  /**
   * The store's purchase screen for one item: true when the user paid for it.
   */
  public static boolean purchase(Context context, String sku) {
    return paidItems(context).getBoolean(sku, false);
  }
}
