// Stand-in (stubs/): Flutter's method call (name and arguments), as the engine stand-in carries it.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
