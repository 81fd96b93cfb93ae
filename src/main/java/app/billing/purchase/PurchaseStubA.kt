/*
 * Declares an empty class in the purchase package, with no members.
 */
package app.billing.purchase

class PurchaseStubA {

}
