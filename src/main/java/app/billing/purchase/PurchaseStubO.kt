package app.billing.purchase

class PurchaseStubO {

}
