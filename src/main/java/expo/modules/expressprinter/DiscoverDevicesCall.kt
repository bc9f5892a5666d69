/*
 * Obtains the Bluetooth adapter from the module, checks scan permission, then runs discovery for a
 * duration clamped to 4–15 seconds.
 */
package expo.modules.expressprinter

internal class DiscoverDevicesCall(
    private val module: ExpressPrinterModule,
    private val seconds: Int
) : () -> List<Map<String, Any?>> {
  override fun invoke(): List<Map<String, Any?>> {
    val adapter = module.bluetoothReady()
    if (!module.hasScanPermission()) throw PrinterException(
        "Falta el permiso para buscar dispositivos cercanos")
    // For example, 2 becomes 4 and 60 becomes 15.
    return module.discoverDevices(adapter, seconds.coerceIn(4, 15))
  }
}
