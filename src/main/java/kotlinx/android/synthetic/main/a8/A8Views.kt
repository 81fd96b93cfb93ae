/*
 * Looks up R.id.viewPager as a ViewPager on every read, with no caching.
 */
package kotlinx.android.synthetic.main.a8

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import insta.mate.saver.story.R

val Activity.viewPager: ViewPager
    get() = findViewById(R.id.viewPager)
