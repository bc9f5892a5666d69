/*
 * Runs a network scan with cleaned arguments: ports outside 1–65535 become 9100, and timeouts
 * clamp to 200–2000 ms.
 */
package expo.modules.expressprinter

internal class ScanNetworkCall(
    private val module: ExpressPrinterModule,
    private val port: Int,
    private val timeoutMs: Int
) : () -> List<String> {
  override fun invoke(): List<String> {
    return module.scanNetwork(
        if (port !in 1..65535) 9100 else port,
        timeoutMs.coerceIn(200, 2000))
  }
}
