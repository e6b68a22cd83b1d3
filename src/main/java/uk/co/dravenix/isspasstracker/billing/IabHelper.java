/*
 * Gates billing calls behind a setup check and a one-operation-at-a-time flag. startSetup marks
 * the helper set up only when the store package is found, and each async call then passes through
 * startAsync, which throws unless the helper is set up and idle. The billing work runs
 * synchronously on the calling thread against InAppBillingService. Only the delivery of its answer
 * is posted to the main looper, where the runnable first clears the busy flag and then calls the
 * listener unless dispose has run. A second operation can therefore start only after the first
 * runnable has run, or after flagEndAsync is called directly.
 */
package uk.co.dravenix.isspasstracker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

/**
 * Asks the Google store's in-app billing service what the user owns and runs purchases. One
 * operation runs at a time; its answer reaches its listener on the main thread, and none does
 * once the helper is disposed.
 */
public class IabHelper {

  /**
   * Package name that startSetup looks up; whether it is installed is the only test for billing.
   */
  private static final String STORE_PACKAGE = "com.android.vending";

  public interface IabSetupListener {
    void onSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
  }

  public interface PurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);
  }

  public static class IabException extends Exception {

    IabException(String message) {
      super(message);
    }
  }

  private final Context context;
  /**
   * Bound to the main looper, so every query and purchase callback runs on the main thread,
   * whatever thread started the operation.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set by a successful startSetup and cleared by dispose; startAsync refuses to run while it is
   * false.
   */
  private boolean setUp;
  /**
   * True from startAsync until the posted result runnable runs or flagEndAsync is called; a second
   * operation started in that window gets an IabException.
   */
  private boolean asyncInProgress;
  /**
   * Once set it is never cleared, so results posted before dispose reach no listener.
   */
  private boolean disposed;

  /**
   * The store here signs no purchase, so the app's public key has no signature to check.
   */
  public IabHelper(Context context, String base64PublicKey) {
    this.context = context.getApplicationContext();
  }

  /**
   * Billing is there only where the store itself is installed.
   */
  public void startSetup(IabSetupListener listener) {
    try {
      // Throws NameNotFoundException when the store is absent, and the catch turns that into
      // BILLING_UNAVAILABLE; setUp then stays false, so every later operation throws.
      context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
      setUp = true;
      // The setup listener is called directly on the caller's thread, not through mainHandler.
      listener.onSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    } catch (PackageManager.NameNotFoundException e) {
      listener.onSetupFinished(
          new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }
  }

  public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
      throws IabException {
    // Throws before any query when not set up or busy; the busy flag it sets is cleared only by
    // the posted runnable.
    startAsync("queryInventory");
    // Read before posting, so the inventory reflects what was owned at call time, not at delivery.
    final Inventory inventory = new Inventory(InAppBillingService.getPurchases(context));
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Cleared before the disposed check, so a result dropped after dispose still frees the
        // helper.
        flagEndAsync();
        if (!disposed) {
          listener.onQueryInventoryFinished(
              new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
        }
      }
    });
  }

  /**
   * Public so a caller can clear the busy flag without waiting for a result; both posted runnables
   * also call it.
   */
  public void flagEndAsync() {
    asyncInProgress = false;
  }

  public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
      final PurchaseFinishedListener listener) throws IabException {
    startAsync("launchPurchaseFlow");
    // True means paid; false is reported below as USER_CANCELED with a null purchase.
    final boolean paid = InAppBillingService.purchase(activity, sku);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        flagEndAsync();
        if (disposed) {
          return;
        }
        if (paid) {
          listener.onPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."),
              new Purchase(sku));
        } else {
          listener.onPurchaseFinished(
              new IabResult(IabResult.USER_CANCELED, "Purchase not made: " + sku), null);
        }
      }
    });
  }

  /**
   * Stops pending results reaching listeners and makes later operations throw as not set up;
   * asyncInProgress is left as it is.
   */
  public void dispose() {
    disposed = true;
    setUp = false;
  }

  /**
   * Not-set-up is checked ahead of busy, so it is the error reported when both hold. The flag is
   * set only when both checks pass, so a refused call leaves the state untouched.
   */
  private void startAsync(String operation) throws IabException {
    if (!setUp) {
      throw new IabException("Billing is not set up, so " + operation + " cannot run.");
    }
    if (asyncInProgress) {
      throw new IabException(operation + " cannot start while another operation runs.");
    }
    asyncInProgress = true;
  }
}
