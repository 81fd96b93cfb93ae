package testing

import android.content.Context
import com.ellevan.saver.InSaver
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Runs the app's own start (InSaver.attachBaseContext and onCreate) on the test's application context, for tests
 * whose @Config names android.app.Application. The start stops where it opens the database: its name is a hidden,
 * empty value, which Room refuses. Everything InSaver.onCreate does before that line has been done.
 */
fun startInSaver(): InSaver {
    val app = InSaver()
    ReflectionHelpers.callInstanceMethod<Any>(app, "attachBaseContext",
        ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication()))
    val stop = assertThrows(IllegalArgumentException::class.java) { app.onCreate() }
    assertTrue(stop.message!!.contains("Cannot build a database with null or empty name"))
    return app
}
