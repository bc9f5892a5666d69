// Stand-in for Expo's module runtime (the host that loads this module): only what ExpressPrinter calls.
package expo.modules.kotlin.exception

/** An error that reaches JavaScript with its message and a code derived from its class, e.g. ERR_PRINTER. */
open class CodedException(message: String?) : Exception(message) {
  /**
   * Fixed here; Expo declares code open, so subclasses can override it.
   */
  val code: String
    get() = "ERR_" + javaClass.simpleName.removeSuffix("Exception")
        .replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), "_").uppercase()
}
