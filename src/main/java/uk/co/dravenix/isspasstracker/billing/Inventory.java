/*
 * Answers ownership questions against the SKU set handed in by IabHelper's inventory query.
 */
package uk.co.dravenix.isspasstracker.billing;

import java.util.Set;

/**
 * The items the user owns in the store.
 */
public class Inventory {

  private final Set<String> ownedSkus;

  Inventory(Set<String> ownedSkus) {
    this.ownedSkus = ownedSkus;
  }

  public boolean hasPurchase(String sku) {
    return ownedSkus.contains(sku);
  }
}
