/*
 * Exercises the network jobs under Robolectric with real sockets: wifiInfo against shadowed
 * connectivity and Wi-Fi state, printTcp to a local listener, scanNetwork over a subnet of real
 * listeners, and the rejections for an unreachable printer, bad data and no Wi-Fi.
 */
package expo.modules.expressprinter

import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Base64
import kotlin.concurrent.thread

/** Runs in the test JVM's own network namespace (src/test/bin/java), where all of 198.18.0.0/24 is local. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
  private val host = Host()

  /** Makes the active network one of this transport, with the phone at address/prefix. */
  private fun activeNetwork(transport: Int, address: String, prefix: Int) {
    // Overwrites the capabilities and link properties of Robolectric's default active network,
    // leaving exactly one transport and one address.
    val cm = host.app.getSystemService(ConnectivityManager::class.java)!!
    val network = cm.activeNetwork!!
    val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
    shadowOf(cm).setNetworkCapabilities(network, caps)
    shadowOf(cm).setLinkProperties(network,
        LinkProperties().apply { addLinkAddress(LinkAddress(InetAddress.getByName(address), prefix)) })
  }

  /**
   * Port 0 binds any free port on address.
   */
  private fun listener(address: String, port: Int = 0) = ServerSocket(port, 50, InetAddress.getByName(address))

  @Test
  fun wifiInfoReportsTheWifiAddressAndSsidButNoAddressOnMobileData() {
    activeNetwork(NetworkCapabilities.TRANSPORT_WIFI, "192.168.1.23", 24)
    val wifi = host.app.getSystemService(WifiManager::class.java)!!
    shadowOf(wifi).setConnectionInfo(WifiInfo.Builder().setSsid("Local Centro".toByteArray()).build())
    // The SSID is set as raw bytes and expected back as plain text without quotes.
    assertEquals(mapOf("wifi" to true, "ip" to "192.168.1.23", "prefix" to 24, "ssid" to "Local Centro"),
        host.call("wifiInfo"))

    activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, "10.20.30.40", 8)
    val mobile = host.call("wifiInfo") as Map<*, *>
    assertEquals(false, mobile["wifi"])
    // On mobile data the address is reported as an empty string, not null or left out.
    assertEquals("", mobile["ip"])
  }

  @Test
  fun printTcpSendsEveryByte() {
    val data = ByteArray(20000) { (it * 13).toByte() }
    listener("127.0.0.1").use { server ->
      var received = ByteArray(0)
      // readBytes reads to end of stream, so the 20000 bytes are complete only once printTcp
      // closes its socket.
      val reader = thread { server.accept().use { received = it.getInputStream().readBytes() } }
      assertNull(host.await("printTcp", "127.0.0.1", server.localPort, Base64.getEncoder().encodeToString(data), 2000))
      reader.join()
      assertArrayEquals(data, received)
    }
  }

  @Test
  fun scanNetworkFindsTheListeningHostsInOrderButNotThePhone() {
    // an invalid port scans 9100; the phone itself (.1) listens too but is skipped
    val servers = listOf("198.18.0.10", "198.18.0.9", "198.18.0.1").map { listener(it, 9100) }
    activeNetwork(NetworkCapabilities.TRANSPORT_WIFI, "198.18.0.1", 24)
    try {
      assertEquals(listOf("198.18.0.9", "198.18.0.10"), host.await("scanNetwork", 0, 300))
    } finally {
      // Closed even when the assertion fails, so port 9100 on these addresses is free again for
      // later tests.
      servers.forEach { it.close() }
    }
  }

  @Test
  fun networkJobsRejectUnreachablePrintersBadDataAndNoWifi() {
    // Binds a free port and closes it at once, so nothing listens there when printTcp connects.
    val closedPort = listener("127.0.0.1").use { it.localPort }
    assertEquals("No se pudo conectar con la impresora WiFi en 127.0.0.1:$closedPort.",
        host.rejection("printTcp", "127.0.0.1", closedPort, "AQID", 2000))
    // Bad and empty data get their own messages though the port is closed, so data is checked
    // before connecting.
    assertEquals("Datos de impresión no válidos", host.rejection("printTcp", "127.0.0.1", closedPort, "abcde", 2000))
    assertEquals("No hay nada para imprimir", host.rejection("printTcp", "127.0.0.1", closedPort, "", 2000))

    activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, "10.20.30.40", 8)
    assertEquals("Conecta el teléfono al WiFi del local para buscar impresoras.", host.rejection("scanNetwork", 9100, 300))
  }
}
