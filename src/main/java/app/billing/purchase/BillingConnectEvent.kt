/*
 * An empty class with no members; an instance carries only its type.
 */
package app.billing.purchase

class BillingConnectEvent {

}
