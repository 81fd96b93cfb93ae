package helper

import android.content.Context
import android.content.Intent
import app.util.CompatChecker
import com.ellevan.saver.ui.SubScribeActivity

// The subscription entry: shown where billing is set up (InSaver), opens the subscription screen
object VipEntry {
    fun isEnabled(): Boolean = CompatChecker.isFeatureEnabled

    fun open(context: Context) {
        context.startActivity(Intent(context, SubScribeActivity::class.java))
    }
}
