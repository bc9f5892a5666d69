// Stand-in for Expo's module runtime (the host that loads this module): only what ExpressPrinter calls.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/** A native module: the host sets appContext, then builds definition() and calls its functions by name. */
abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}
