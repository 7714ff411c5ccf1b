/*
 * Base continuation that runs a chain of finished steps in a loop rather than by recursion.
 * resumeWith runs this step's invokeSuspend, and if the step completes instead of suspending, it
 * feeds the result to its completion. It keeps iterating while the completions are ResumableStep
 * instances, and hands the result to the first other completion before returning. Subclasses
 * supply invokeSuspend, and the frame methods expose the chain for stack traces.
 */
package continuations

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class ResumableStep(val completion: Continuation<Any?>?):
    Continuation<Any?>,
    CoroutineStackFrame,
    Serializable {
    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            probeCoroutineResumed(current)
            with(current) {
                // The !! throws NullPointerException if a step with no completion is resumed.
                val completion = completion!!
                val outcome: Result<Any?> =
                    try {
                        val outcome = invokeSuspend(param)
                        // The suspended marker means someone else will resume this step later, so
                        // the loop stops without touching the completion.
                        if (outcome === COROUTINE_SUSPENDED) return
                        Result.success(outcome)
                    } catch (exception: Throwable) {
                        // Exceptions become a failure result that the parent step receives in its
                        // own invokeSuspend.
                        Result.failure(exception)
                    }
                releaseIntercepted()
                // Moving up in place keeps the stack flat: three nested steps that all finish are
                // handled in three loop iterations, not three nested calls.
                if (completion is ResumableStep) {
                    current = completion
                    param = outcome
                } else {
                    // top-level completion reached -- invoke and return
                    completion.resumeWith(outcome)
                    return
                }
            }
        }
    }

    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    protected open fun releaseIntercepted() {
        // does nothing here, can be overridden in derived classes
    }

    /**
     * Subclasses that can be started fresh must override this.
     */
    open fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")
    }

    public override fun getCallerFrame(): CoroutineStackFrame? = completion as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = stackTraceElementOf(this)

    override fun toString(): String {
        val stackTraceElement = getStackTraceElement()
        return "Continuation at ${stackTraceElement ?: javaClass.name}"
    }
}
