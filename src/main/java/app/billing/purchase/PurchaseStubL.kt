package app.billing.purchase

class PurchaseStubL {

}
