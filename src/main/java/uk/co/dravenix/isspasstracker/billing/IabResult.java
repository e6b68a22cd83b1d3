/*
 * Wraps a response code and a message. Success means exactly OK, so every other code,
 * USER_CANCELED and BILLING_UNAVAILABLE included, counts as failure.
 */
package uk.co.dravenix.isspasstracker.billing;

/**
 * The outcome of a billing operation: a response code, 0 for success, and what happened.
 */
public class IabResult {

  static final int OK = 0;
  static final int USER_CANCELED = 1;
  static final int BILLING_UNAVAILABLE = 3;

  private final int response;
  private final String message;

  IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public boolean isSuccess() {
    return response == OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  @Override
  public String toString() {
    // Example: a missing store prints as "IabResult: Billing service unavailable on device.
    // (response 3)".
    return "IabResult: " + message + " (response " + response + ")";
  }
}
