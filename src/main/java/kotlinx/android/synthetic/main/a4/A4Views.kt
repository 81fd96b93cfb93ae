/*
 * Extension property that looks up the activity's R.id.navigation BottomNavigationView on every
 * read, with no caching.
 */
package kotlinx.android.synthetic.main.a4

import android.app.Activity
import com.google.android.material.bottomnavigation.BottomNavigationView
import insta.mate.saver.story.R

val Activity.navigation: BottomNavigationView
    get() = findViewById(R.id.navigation)
