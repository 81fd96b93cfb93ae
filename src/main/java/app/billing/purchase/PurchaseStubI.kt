package app.billing.purchase

class PurchaseStubI {

}
