package app.billing.purchase

class PurchaseStubM {

}
