/*
 * Builds Handlers that post work to a Looper, preferring asynchronous handlers, whose messages are
 * not held back by synchronization barriers. mainDispatcher is created once for the main looper,
 * and any failure while building it leaves it null instead of throwing.
 */
package handlers

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

@Volatile
private var choreographer: Choreographer? = null

// Dispatcher on the main looper, or null when it cannot be created
private val mainDispatcher: HandlerDispatcher? =
    runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

// Builds an asynchronous Handler where the platform allows it, a plain one otherwise
@Throws(
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
)
fun createHandler(looper: Looper, async: Boolean): Handler {
    // Below API 16 no asynchronous handler is available, so a plain one is returned.
    return if (async && Build.VERSION.SDK_INT >= 16) {
        if (Build.VERSION.SDK_INT >= 28) {
            // Handler.createAsync is static, so it is invoked reflectively with a null receiver.
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            method(null, looper) as Handler
        } else {
            // On older versions, the hidden constructor takes (Looper, Callback, async); if it is
            // absent, a plain Handler is used, and other reflection errors reach the caller.
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                Handler(looper)
            }
        }
    } else {
        Handler(looper)
    }
}
