/*
 * Prints, rather than asserts, what each call resolves or rejects with: status and paired devices
 * with Bluetooth on and permitted, a TCP print to a local listener, then an empty print.
 */
package expo.modules.expressprinter

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import expo.modules.kotlin.exception.CodedException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Base64
import java.util.concurrent.ExecutionException
import kotlin.concurrent.thread

/** Run with `mvn -q test -Dtest=ExpressPrinterExample`: calls the module by name as the JS side would. */
@RunWith(RobolectricTestRunner::class)
class ExpressPrinterExample {
  private val host = Host()

  private fun show(name: String, vararg args: Any?) {
    val outcome = try {
      "resolved ${host.await(name, *args)}"
    } catch (e: ExecutionException) {
      // A rejection arrives as ExecutionException wrapping the CodedException, whose code comes
      // from its class name, e.g. PrinterException gives ERR_PRINTER.
      val error = e.cause as CodedException
      "rejected ${error.code}: ${error.message}"
    }
    println("$name -> $outcome")
  }

  @Test
  fun run() {
    shadowOf(host.app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
    shadowOf(host.adapter).setEnabled(true)
    println("status -> ${host.call("status")}")

    val printer = host.adapter.getRemoteDevice("00:11:22:33:44:55")
    shadowOf(printer).setName("MTP-II")
    shadowOf(host.adapter).setBondedDevices(setOf(printer))
    show("getPairedDevices")

    ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { listener ->
      var received = ByteArray(0)
      // readBytes returns only at end of stream, so join waits until printTcp's connection closes.
      val reader = thread { listener.accept().use { received = it.getInputStream().readBytes() } }
      // 16 characters but 17 bytes in UTF-8, since é takes two.
      val ticket = "Mesa 4: 2 cafés\n".toByteArray()
      show("printTcp", "127.0.0.1", listener.localPort, Base64.getEncoder().encodeToString(ticket), 2000)
      reader.join()
      println("listener got ${received.size} bytes: ${String(received)}")
      // Empty data is rejected before connecting, so no second accept is needed.
      show("printTcp", "127.0.0.1", listener.localPort, "", 2000)
    }
  }
}
