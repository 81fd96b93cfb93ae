/*
 * Data-free event BrowserFragment posts after storing a new account.
 */
package event

class LoginSuccessEvent {

}
