/*
 * Gets the Bluetooth adapter from the module, then returns the module's pairedDevices list for it.
 */
package expo.modules.expressprinter

internal class PairedDevicesCall(
    private val module: ExpressPrinterModule,
) : () -> List<Map<String, Any?>> {
  override fun invoke(): List<Map<String, Any?>> {
    val adapter = module.bluetoothReady()
    return module.pairedDevices(adapter)
  }
}
