/*
 * Declares an empty class with no state or behavior in this package.
 */
package app.billing.purchase

class PurchaseStubC {

}
