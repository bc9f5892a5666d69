/*
 * Sends base64-decoded bytes to a network printer over a TCP socket in 4096-byte chunks, holding
 * the module lock shared with Bluetooth sends.
 */
package expo.modules.expressprinter

import java.net.InetSocketAddress
import java.net.Socket

internal class SendWifiCall(
    private val module: ExpressPrinterModule,
    private val base64: String,
    private val timeoutMs: Int,
    private val host: String,
    private val port: Int,
) : () -> Unit {
  override fun invoke() {
    val data = module.decode(base64)
    // A timeout such as 500 falls back to 6000, and the same value bounds both the connect and the
    // reads.
    val timeout = if (timeoutMs !in 1000..30000) 6000 else timeoutMs
    synchronized(module.lock) {
      try {
        Socket().use {
          it.connect(InetSocketAddress(host, port), timeout)
          it.soTimeout = timeout
          val output = it.getOutputStream()
          module.writeChunks(output, data, 4096, 0L)
          output.flush()
          Thread.sleep(250)
        }
      } catch (e: PrinterException) {
        // It is rethrown unchanged so the generic message below does not replace its message.
        throw e
      } catch (e: Exception) {
        throw PrinterException(
          "No se pudo conectar con la impresora WiFi ($host). Revisa que esté encendida y en la misma red.",
        )
      }
    }
  }
}
