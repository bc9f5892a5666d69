/*
 * Drives the module's Bluetooth jobs through Host: listing bonded devices, discovery, pairing and
 * RFCOMM printing, plus their rejections. Each test sets adapter, device and socket state through
 * Robolectric shadows, calls a job by name and checks the resolved value or the rejection message.
 */
package expo.modules.expressprinter

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.util.Base64
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BluetoothJobsTest {
  /**
   * Rebuilt for every test, since JUnit makes a new instance each time, so turning the adapter off
   * or denying a permission stays within one test.
   */
  private val host = Host().apply {
    shadowOf(adapter).setEnabled(true)
    shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
  }

  private fun device(address: String, name: String? = null, major: Int? = null): BluetoothDevice =
      host.adapter.getRemoteDevice(address).also { d ->
        shadowOf(d).setName(name)
        major?.let { shadowOf(d).setBluetoothClass(BluetoothClass(it)) }
      }

  private fun info(name: String, address: String, printer: Boolean) =
      mapOf("name" to name, "address" to address, "printer" to printer)

  /**
   * The tests reach what printBluetooth writes, and make its connect fail, through the shadow of
   * the socket made here.
   */
  private fun socketOf(d: BluetoothDevice) =
      d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))

  private fun base64(data: ByteArray) = Base64.getEncoder().encodeToString(data)

  @Test
  fun getPairedDevicesListsPrintersFirstThenByName() {
    // MTP-II has no Bluetooth class yet is expected as a printer; printers come first by name
    // (MTP-II before Oficina), then Auriculares.
    shadowOf(host.adapter).setBondedDevices(setOf(
        device("00:11:22:33:44:01", "Auriculares"),
        device("00:11:22:33:44:02", "Oficina", BluetoothClass.Device.Major.IMAGING),
        device("00:11:22:33:44:03", "MTP-II")))
    assertEquals(
        listOf(info("MTP-II", "00:11:22:33:44:03", true), info("Oficina", "00:11:22:33:44:02", true),
            info("Auriculares", "00:11:22:33:44:01", false)),
        host.await("getPairedDevices"))
  }

  @Test
  fun discoverReturnsUnbondedNamedDevicesOnceEachPrintersFirst() {
    val printer = device("00:11:22:33:44:10", "XP-58")
    val speaker = device("00:11:22:33:44:11") // named only by the broadcast
    val bonded = device("00:11:22:33:44:12", "MTP-II").also { shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED) }
    val nameless = device("00:11:22:33:44:13")
    val result = host.callAsync("discover", 1)
    // Sends the broadcasts only after discovery has started; the isDone check ends the loop
    // instead if the call settles early.
    while (!host.adapter.isDiscovering && !result.isDone) Thread.sleep(10)
    // printer is found twice yet listed once; speaker is named only by EXTRA_NAME; the bonded and
    // nameless devices are left out.
    for ((d, name) in listOf(printer to null, speaker to "Parlante", bonded to null, nameless to null, printer to null)) {
      host.app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
          .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_NAME, name))
    }
    // Delivers the broadcasts, which Robolectric queues on the main looper until it is idled.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(info("XP-58", printer.address, true), info("Parlante", speaker.address, false)),
        result.get(30, TimeUnit.SECONDS))
  }

  @Test
  fun pairResolvesTrueForANewBondAndAnExistingOne() {
    shadowOf(device("00:11:22:33:44:20")).setCreatedBond(true)
    shadowOf(device("00:11:22:33:44:21")).setBondState(BluetoothDevice.BOND_BONDED)
    assertEquals(true, host.await("pair", "00:11:22:33:44:20"))
    assertEquals(true, host.await("pair", "00:11:22:33:44:21"))
  }

  @Test
  fun printBluetoothSendsEveryByte() {
    val sink = shadowOf(socketOf(device("00:11:22:33:44:30"))).outputStreamSink
    // Index 19 gives 133, stored as byte -123, so the pattern covers negative bytes too.
    val data = ByteArray(2000) { (it * 7).toByte() }
    var received = ByteArray(0)
    // Drains the sink on its own thread while printBluetooth writes; readNBytes returns once 2000
    // bytes have arrived.
    val reader = thread { received = sink.readNBytes(data.size) }
    assertNull(host.await("printBluetooth", "00:11:22:33:44:30", base64(data)))
    reader.join()
    assertArrayEquals(data, received)
  }

  @Test
  fun jobsRejectUntilBluetoothIsReady() {
    // Each step changes one condition and restores it, showing the order of checks: adapter off,
    // then the connect permission, then the scan permission for discover.
    shadowOf(host.adapter).setEnabled(false)
    assertEquals("El Bluetooth está apagado. Enciéndelo e intenta de nuevo.", host.rejection("getPairedDevices"))
    shadowOf(host.adapter).setEnabled(true)
    shadowOf(host.app).denyPermissions(BLUETOOTH_CONNECT)
    assertEquals("Falta el permiso de Bluetooth para la app", host.rejection("pair", "00:11:22:33:44:40"))
    shadowOf(host.app).grantPermissions(BLUETOOTH_CONNECT)
    shadowOf(host.app).denyPermissions(BLUETOOTH_SCAN)
    assertEquals("Falta el permiso para buscar dispositivos cercanos", host.rejection("discover", 4))
  }

  @Test
  fun jobsRejectBadAddressesAndData() {
    val invalid = "La dirección de la impresora no es válida"
    assertEquals(invalid, host.rejection("pair", "impresora"))
    assertEquals(invalid, host.rejection("printBluetooth", "00:11:22:33:44", base64(byteArrayOf(1))))
    // A lone fifth character can't form a whole byte, so abcde is not valid Base64.
    assertEquals("Datos de impresión no válidos", host.rejection("printBluetooth", "00:11:22:33:44:50", "abcde"))
    assertEquals("No hay nada para imprimir", host.rejection("printBluetooth", "00:11:22:33:44:50", ""))
  }

  @Test
  fun jobsRejectWhenTheDeviceFails() {
    // Made without setCreatedBond, so its shadow's createBond reports failure and pair rejects.
    device("00:11:22:33:44:60")
    assertEquals("No se pudo emparejar. Revisa que la impresora esté encendida y cerca.",
        host.rejection("pair", "00:11:22:33:44:60"))

    val socket = socketOf(device("00:11:22:33:44:61"))
    shadowOf(socket).apply { blockConnect(); setConnectException(IOException("no responde")) }
    val result = host.callAsync("printBluetooth", "00:11:22:33:44:61", base64(byteArrayOf(1)))
    while (!socket.isConnected && !result.isDone) Thread.sleep(10)
    // the first try fails when its socket closes; with Bluetooth off the other two can't open one
    shadowOf(host.adapter).setEnabled(false)
    socket.close()
    // The connect message wins over the Bluetooth-off one, though the adapter is off before the
    // socket closes.
    assertEquals("No se pudo conectar con la impresora Bluetooth. Revisa que esté encendida, cerca y que no esté conectada a otro teléfono.",
        host.rejection(result))
  }
}
