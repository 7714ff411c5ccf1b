package app.chat

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** The partner consultation app's actions: each opens a page of the app, or its store page to download it. */
enum class BuduAction(private val path: String) {
    First("consultation"),
    Second("doctors"),
    Third("questions"),
    Fourth("tests"),
    Budu("");

    fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun open(): String = "$SCHEME://$path"

    /** Whether something can open the store link. */
    fun canDownload(context: Context): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse(download())).resolveActivity(context.packageManager) != null

    fun download(): String = "market://details?id=$PACKAGE"

    companion object {
        const val PACKAGE = "ru.budu.app"
        const val SCHEME = "budu"
    }
}
