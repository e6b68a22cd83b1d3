/*
 * Carries only the SKU that IabHelper reports as bought.
 */
package uk.co.dravenix.isspasstracker.billing;

/**
 * An item bought in the store.
 */
public class Purchase {

  final String sku;

  Purchase(String sku) {
    this.sku = sku;
  }
}
