// Stand-in for Expo's module runtime (the host that loads this module): only what ExpressPrinter calls.
package expo.modules.kotlin

import expo.modules.kotlin.exception.CodedException

/** The JS promise of an async function call; the host supplies it and settles the JS side. */
interface Promise {
  fun resolve(value: Any?)

  /**
   * Abstract here; in Expo this has a default that forwards to the three-argument reject.
   */
  fun reject(exception: CodedException)
}
