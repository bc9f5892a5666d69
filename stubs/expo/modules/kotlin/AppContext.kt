// Stand-in for Expo's module runtime (the host that loads this module): only what ExpressPrinter calls.
package expo.modules.kotlin

import android.content.Context

/** What the host gives a module; reactContext stays null until the app is ready. */
class AppContext(var reactContext: Context? = null)
