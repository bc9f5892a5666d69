/*
 * Adds devices reported by Bluetooth discovery broadcasts to a shared map keyed by device address.
 * It skips bonded devices and devices without a usable name, and the module builds each entry. A
 * repeated address overwrites its earlier entry.
 */
package expo.modules.expressprinter

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class DiscoverDevicesReceiver internal constructor(
    private val found: MutableMap<String, Map<String, Any?>>,
    private val module: ExpressPrinterModule
) : BroadcastReceiver() {
  override fun onReceive(c: Context?, intent: Intent?) {
    if (intent == null || intent.action != BluetoothDevice.ACTION_FOUND) return
    // API 33 and later use the typed extra getter, and older versions use the deprecated untyped
    // one.
    val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
    else @Suppress("DEPRECATION") intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
    try {
      if (device != null && device.bondState != BluetoothDevice.BOND_BONDED) {
        // When the device's own name is null, the name carried in the broadcast is used.
        val name = device.name
            ?: intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
        if (!name.isNullOrBlank()) found[device.address] = module.deviceInfo(device, name)
      }
    } catch (_: Exception) {
      // nombre remoto no accesible sin permiso BLUETOOTH_CONNECT
    }
  }
}
