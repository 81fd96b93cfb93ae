/*
 * No fields: receiving an instance is the whole signal.
 */
package event

class VipSuccessEvent {

}
