/*
 * Event with no fields; its type alone is the message.
 */
package event

class RecordLoadPageEvent {

}
