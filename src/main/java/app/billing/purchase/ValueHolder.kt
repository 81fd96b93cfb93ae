/*
 * Wraps a single read-only string in a minimal holder class.
 */
package app.billing.purchase

class ValueHolder(val value: String)
