/*
 * show and hide hand the view to ImageLoader, which does the work.
 */
package util

import android.view.View
import app.util.ImageLoader

fun View.show() = ImageLoader.show(this)

fun View.hide() = ImageLoader.hide(this)
