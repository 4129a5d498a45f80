/*
 * One-method callback through which actions return a nullable string result.
 */
package app.bridge

interface StringCallback {
    fun onData(data: String?)
}
