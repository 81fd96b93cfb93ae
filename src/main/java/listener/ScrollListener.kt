/*
 * Scroll callbacks: onScrollChanged gets l, t, oldl and oldt, plus separate up and down notices.
 */
package listener

interface ScrollListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)

    fun onScrollUp()

    fun onScrollDown()
}
