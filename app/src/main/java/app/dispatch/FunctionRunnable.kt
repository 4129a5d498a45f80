/*
 * Adapts a Kotlin lambda to Runnable, calling it once per run().
 */
package app.dispatch

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
