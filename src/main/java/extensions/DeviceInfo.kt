package extensions

import android.app.Activity
import android.os.Build

/** Device model, Android version and app version, one per line, for a support e-mail. */
fun Activity.deviceInfo(): String {
    val version = packageManager.getPackageInfo(packageName, 0).versionName
    return "Device: ${Build.MANUFACTURER} ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\nApp version: $version\n\n"
}
