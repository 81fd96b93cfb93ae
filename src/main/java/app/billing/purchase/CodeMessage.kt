package app.billing.purchase

class CodeMessage(val code: Int, val message: String)
