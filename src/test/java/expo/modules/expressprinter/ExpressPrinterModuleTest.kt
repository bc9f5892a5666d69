/*
 * Checks the synchronous status queries against Robolectric adapter and permission state, and that
 * jobs fail while the host has no app context: the sync call throws and the async one rejects,
 * both with the same message.
 */
package expo.modules.expressprinter

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpressPrinterModuleTest {
  private val host = Host()
  private val adapter = shadowOf(host.adapter)

  /**
   * One flag sets both permission entries; hasBluetooth and version are fixed.
   */
  private fun status(on: Boolean, granted: Boolean) = mapOf(
      "hasBluetooth" to true, "bluetoothOn" to on, "connectPermission" to granted,
      "scanPermission" to granted, "version" to 2)

  @Test
  fun statusAndIsBluetoothEnabledFollowTheAdapterAndPermissions() {
    adapter.setEnabled(true)
    shadowOf(host.app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
    assertEquals(true, host.call("isBluetoothEnabled"))
    assertEquals(status(on = true, granted = true), host.call("status"))

    adapter.setEnabled(false)
    shadowOf(host.app).denyPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
    assertEquals(false, host.call("isBluetoothEnabled"))
    assertEquals(status(on = false, granted = false), host.call("status"))
  }

  @Test
  fun jobsFailUntilTheAppIsReady() {
    val notReady = Host(ready = false)
    val message = "La app no está lista, intenta de nuevo"
    // status is synchronous, so the failure surfaces as a thrown PrinterException rather than a
    // rejected promise.
    assertEquals(message, assertThrows(PrinterException::class.java) { notReady.call("status") }.message)
    assertEquals(message, notReady.rejection("getPairedDevices"))
  }
}
