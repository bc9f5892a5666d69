/*
 * Bridges the module's promise-based async functions to CompletableFuture so tests can block on
 * them with a 30-second cap; a rejection surfaces as ExecutionException whose cause is the
 * CodedException.
 */
package expo.modules.expressprinter

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/** Does the host's part: gives the module the app context (none until the app is ready), builds its definition and calls functions by name. */
class Host(ready: Boolean = true) {
  val app: Application = RuntimeEnvironment.getApplication()
  val adapter: BluetoothAdapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
  /**
   * appContext is set before definition() is built, the order Module expects; built once, so every
   * call on one Host shares this module.
   */
  private val definition = ExpressPrinterModule().apply { appContext = AppContext(if (ready) app else null) }.definition()

  fun call(name: String): Any? = definition.functions.getValue(name)(emptyList())

  fun callAsync(name: String, vararg args: Any?): CompletableFuture<Any?> {
    val result = CompletableFuture<Any?>()
    // The future is returned as soon as the function body returns, whether or not the promise has
    // settled yet.
    definition.asyncFunctions.getValue(name)(args.toList(), object : Promise {
      override fun resolve(value: Any?) { result.complete(value) }
      override fun reject(exception: CodedException) { result.completeExceptionally(exception) }
    })
    return result
  }

  fun await(name: String, vararg args: Any?): Any? = callAsync(name, *args).get(30, TimeUnit.SECONDS)

  /** The message that the call rejects with; fails when it resolves. */
  fun rejection(name: String, vararg args: Any?): String? = rejection(callAsync(name, *args))

  fun rejection(result: CompletableFuture<Any?>): String? {
    try {
      // fail throws an AssertionError when the call resolves, which this catch does not intercept;
      // a cause that isn't a CodedException throws ClassCastException.
      fail("resolved with ${result.get(30, TimeUnit.SECONDS)}")
    } catch (e: ExecutionException) {
      return (e.cause as CodedException).message
    }
    return null
  }
}
