// Stand-in (stubs/): Flutter's host Application. The Flutter engine is a host program that is not
// served here; the app's own start code runs on this plain Application.
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
