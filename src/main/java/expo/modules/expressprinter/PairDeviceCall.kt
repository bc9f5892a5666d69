/*
 * Obtains the Bluetooth adapter, then rejects a malformed address with a user-facing
 * PrinterException before the module attempts pairing.
 */
package expo.modules.expressprinter

import android.bluetooth.BluetoothAdapter

internal class PairDeviceCall(
    private val module: ExpressPrinterModule,
    private val address: String
) : () -> Boolean {
  override fun invoke(): Boolean {
    val adapter = module.bluetoothReady()
    if (!BluetoothAdapter.checkBluetoothAddress(address)) throw PrinterException(
        "La dirección de la impresora no es válida")
    return module.pairDevice(adapter, address)
  }
}
