/*
 * Event holding an int index and an insUrl string, both fixed at construction.
 */
package event

class RecordItemEmptyEvent(val index: Int, val insUrl: String)
