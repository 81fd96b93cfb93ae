/*
 * Single-method interface: onAddAccount takes nothing and returns nothing.
 */
package listener

interface AddAccountCallback {
    fun onAddAccount()
}
