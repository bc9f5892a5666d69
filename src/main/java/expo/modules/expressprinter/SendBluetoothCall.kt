/*
 * Sends base64-decoded bytes to a Bluetooth printer while holding the module lock, so it cannot
 * overlap a WiFi send.
 */
package expo.modules.expressprinter

import android.bluetooth.BluetoothAdapter

internal class SendBluetoothCall(
    private val module: ExpressPrinterModule,
    private val base64: String,
    private val address: String,
) : () -> Unit {
  override fun invoke() {
    // Decoding runs before the lock is taken, so malformed input fails without blocking other
    // sends.
    val data = module.decode(base64)
    synchronized(module.lock) {
      val adapter = module.bluetoothReady()
      if (!BluetoothAdapter.checkBluetoothAddress(address)) {
        throw PrinterException("La dirección de la impresora no es válida")
      }
      module.sendBluetooth(adapter, address, data)
    }
  }
}
