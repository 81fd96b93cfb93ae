package app.billing.purchase

class PurchaseStubE {

}
