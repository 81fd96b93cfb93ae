/*
 * Declares an empty purchase-package class that has no fields or methods.
 */
package app.billing.purchase

class PurchaseStubN {

}
