/*
 * Declares a memberless class in the purchase package, with no state at all.
 */
package app.billing.purchase

class PurchaseStubJ {

}
