/*
 * Exposes an Expo native module that lists, discovers and pairs Bluetooth devices, sends raw print
 * bytes over a Bluetooth RFCOMM socket or a TCP socket, reports Wi‑Fi state and sweeps the local
 * subnet for hosts with an open port. Each async JS call is handed to enSegundoPlano, which runs
 * the work on an executor and settles the promise. Print calls go to a single-thread executor, so
 * jobs run one after another; listing, discovery, pairing and scanning share a cached pool.
 * printTcp decodes its Base64 payload with decode, and both it and sendBluetooth write through
 * writeChunks.
 */
package expo.modules.expressprinter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Base64

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.IOException
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ExpressPrinterModule : Module() {
    private val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Monitor held by printTcp for its whole connect-write-wait-close sequence; it is internal, so
     * other code in the module can serialize on the same object.
     */
    internal val lock = Any()
    /**
     * One worker thread, so two print calls queue instead of opening sockets to printers at the
     * same moment.
     */
    private val printExec = Executors.newSingleThreadExecutor()
    private val workExec = Executors.newCachedThreadPool()

    /**
     * Runs work on the given executor and always settles the promise exactly once. A
     * CodedException is rejected as is, and any other Exception is wrapped in a PrinterException
     * that carries its message, or a generic Spanish text when the message is null.
     */
    private fun <T> enSegundoPlano(exec: ExecutorService, promise: Promise, work: () -> T) {
        exec.execute {
            try {
                val resultado = work()
                // Work that returns Unit resolves as null, so JS receives no value instead of a
                // Kotlin Unit object.
                promise.resolve(if (resultado is Unit) null else resultado)
            } catch (e: CodedException) {
                promise.reject(e)
            } catch (e: Exception) {
                promise.reject(PrinterException(e.message ?: "No se pudo completar la acción de la impresora"))
            }
        }
    }

    override fun definition() = ModuleDefinition {
        Name("ExpressPrinter")

        Function("isBluetoothEnabled") {
            adapterOrNull()?.isEnabled == true
        }

        // Snapshot for the UI. bluetoothOn is false when no adapter exists, and the permission
        // flags come from the checks below, so they may be true on older Android versions without
        // any runtime grant.
        Function("status") {
            val adapter = adapterOrNull()
            mapOf(
                "hasBluetooth" to (adapter != null),
                "bluetoothOn" to (adapter != null && adapter.isEnabled),
                "connectPermission" to hasPermission(android.Manifest.permission.BLUETOOTH_CONNECT),
                "scanPermission" to hasScanPermission(),
                "version" to 2
            )
        }

        AsyncFunction("getPairedDevices") { promise: Promise ->
            enSegundoPlano(workExec, promise, PairedDevicesCall(this@ExpressPrinterModule))
        }

        AsyncFunction("discover") { seconds: Int, promise: Promise ->
            enSegundoPlano(workExec, promise, DiscoverDevicesCall(this@ExpressPrinterModule, seconds))
        }

        AsyncFunction("pair") { address: String, promise: Promise ->
            enSegundoPlano(workExec, promise, PairDeviceCall(this@ExpressPrinterModule, address))
        }

        AsyncFunction("printBluetooth") { address: String, dataBase64: String, promise: Promise ->
            enSegundoPlano(printExec, promise, SendBluetoothCall(this@ExpressPrinterModule, dataBase64, address))
        }

        AsyncFunction("printTcp") { host: String, port: Int, dataBase64: String, connectTimeoutMs: Int, promise: Promise ->
            enSegundoPlano(printExec, promise) {
                val data = decode(dataBase64)
                // Inside the print executor this lock adds nothing for TCP jobs alone, but it
                // keeps a TCP job from overlapping any other code that holds the same monitor.
                synchronized(lock) {
                    Socket().use { socket ->
                        socket.tcpNoDelay = true
                        try {
                            // The timeout is clamped into 400..10000 ms; for example 100 becomes
                            // 400 and 30000 becomes 10000. Any connect failure is reported as one
                            // message naming host and port.
                            socket.connect(InetSocketAddress(host, port), connectTimeoutMs.coerceIn(400, 10000))
                        } catch (e: Exception) {
                            throw PrinterException("No se pudo conectar con la impresora WiFi en $host:$port.")
                        }
                        try {
                            val out = socket.getOutputStream()
                            // 8 KiB chunks with no pause between them; the socket's own flow
                            // control paces the write.
                            writeChunks(out, data, 8 * 1024, 0)
                            out.flush()
                            // Waits before the socket closes: size/104 + 160 ms, capped at 2500.
                            // 10400 bytes wait 260 ms, and 300000 bytes would give 3044 ms, which
                            // is cut to 2500.
                            Thread.sleep((data.size / 104 + 160).coerceAtMost(2500).toLong())
                        } catch (e: IOException) {
                            throw PrinterException("Se cortó la conexión con la impresora. Intenta de nuevo.")
                        }
                    }
                }
            }
        }

        Function("wifiInfo") {
            wifiInfo()
        }

        AsyncFunction("scanNetwork") { port: Int, timeoutMs: Int, promise: Promise ->
            enSegundoPlano(workExec, promise, ScanNetworkCall(this@ExpressPrinterModule, port, timeoutMs))
        }
    }

    /**
     * Read on every use, so it throws a PrinterException when the React context is gone instead of
     * keeping a stale reference.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw PrinterException("La app no está lista, intenta de nuevo")

    private fun adapterOrNull(): BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * Before Android 12 this returns true without checking, since the permissions passed here are
     * only checked on S and newer.
     */
    private fun hasPermission(permission: String): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else {
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Android 12 and newer check BLUETOOTH_SCAN; older versions check fine location instead.
     */
    internal fun hasScanPermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

    @SuppressLint("MissingPermission")
    internal fun bluetoothReady(): BluetoothAdapter {
        val adapter = adapterOrNull()
            ?: throw PrinterException("Este teléfono no tiene Bluetooth")
        if (!hasPermission(android.Manifest.permission.BLUETOOTH_CONNECT)) {
            throw PrinterException("Falta el permiso de Bluetooth para la app")
        }
        if (!adapter.isEnabled) {
            throw PrinterException("El Bluetooth está apagado. Enciéndelo e intenta de nuevo.")
        }
        return adapter
    }

    /**
     * A device counts as a printer when its major class is IMAGING or its name matches the
     * case-insensitive pattern. For example, "BT-58" matches through "bt-" and "58". A null name
     * is replaced by "Impresora" before matching, so unnamed devices also match through "print".
     */
    internal fun deviceInfo(d: BluetoothDevice, name: String?): Map<String, Any?> {
        val clase = d.bluetoothClass?.majorDeviceClass ?: -1
        val nombre = name ?: "Impresora"
        val esImpresora = clase == BluetoothClass.Device.Major.IMAGING ||
            nombre.contains(
                Regex("(?i)(print|pos|thermal|xp-|mtp|rpp|pt-|zj|gp-|58|80|bt-|inner|mpt|goojprt|hoin|sunmi|epson|bixolon)")
            )
        return mapOf("name" to nombre, "address" to d.address, "printer" to esImpresora)
    }

    @SuppressLint("MissingPermission")
    internal fun pairedDevices(adapter: BluetoothAdapter): List<Map<String, Any?>> =
        adapter.bondedDevices.orEmpty()
            .map { deviceInfo(it, it.name) }
            .sortedWith(PairedDevicesThenBy(PairedDevicesCompareByDescending()))

    @SuppressLint("MissingPermission")
    internal fun discoverDevices(adapter: BluetoothAdapter, seconds: Int): List<Map<String, Any?>> {
        val ctx = context
        val found: MutableMap<String, Map<String, Any?>> = Collections.synchronizedMap(LinkedHashMap())
        // The receiver is registered before discovery starts, so no ACTION_FOUND broadcast is
        // missed in between.
        val receiver = DiscoverDevicesReceiver(found, this)
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(receiver, filter)
        }
        try {
            // Cancels any scan already running, so startDiscovery begins a fresh one.
            try { adapter.cancelDiscovery() } catch (_: Exception) {}
            if (!adapter.startDiscovery()) {
                throw PrinterException("No se pudo buscar. Activa la ubicación del teléfono e intenta de nuevo.")
            }
            Thread.sleep(seconds * 1000L)
        } finally {
            try { adapter.cancelDiscovery() } catch (_: Exception) {}
            try { ctx.unregisterReceiver(receiver) } catch (_: Exception) {}
        }
        // Iterating a synchronizedMap needs its lock held by hand; the copy is taken under it.
        val resultado = synchronized(found) { found.values.toList() }
        return resultado.sortedWith(DiscoverDevicesThenBy(DiscoverDevicesCompareByDescending()))
    }

    @SuppressLint("MissingPermission")
    internal fun pairDevice(adapter: BluetoothAdapter, address: String): Boolean {
        val d = adapter.getRemoteDevice(address)
        if (d.bondState == BluetoothDevice.BOND_BONDED) return true
        try { adapter.cancelDiscovery() } catch (_: Exception) {}
        if (d.bondState != BluetoothDevice.BOND_BONDING && !d.createBond()) {
            throw PrinterException("No se pudo emparejar. Revisa que la impresora esté encendida y cerca.")
        }
        val limite = 40000
        var esperado = 0
        while (esperado < limite) {
            Thread.sleep(500)
            esperado += 500
            when (d.bondState) {
                BluetoothDevice.BOND_BONDED -> return true
                BluetoothDevice.BOND_NONE -> {
                    // BOND_NONE is tolerated for the first 3000 ms, that is the first 6 polls,
                    // while the bond request may not have taken effect yet. After that it means
                    // the bond failed.
                    if (esperado > 3000) {
                        throw PrinterException("No se emparejó. Si te pide clave, prueba 0000 o 1234.")
                    }
                }
            }
        }
        throw PrinterException("Se acabó el tiempo para emparejar. Intenta de nuevo.")
    }

    @SuppressLint("MissingPermission")
    internal fun sendBluetooth(adapter: BluetoothAdapter, address: String, data: ByteArray) {
        val d = adapter.getRemoteDevice(address)
        try { adapter.cancelDiscovery() } catch (_: Exception) {}
        var socket: BluetoothSocket? = null
        var connected = false
        // Three connection strategies in order: secure RFCOMM, insecure RFCOMM, then
        // createRfcommSocket on channel 1 through reflection. The first socket that connects is
        // used, and each failure closes its socket and waits 300 ms.
        for (intento in 0 until 3) {
            try {
                socket = when (intento) {
                    0 -> d.createRfcommSocketToServiceRecord(sppUuid)
                    1 -> d.createInsecureRfcommSocketToServiceRecord(sppUuid)
                    else -> d.javaClass
                        .getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                        .invoke(d, 1) as BluetoothSocket
                }
                socket.connect()
                connected = true
                break
            } catch (_: Exception) {
                try { socket?.close() } catch (_: Exception) {}
                Thread.sleep(300)
            }
        }
        // Reached either when every attempt failed or after a break with a connected socket; the
        // null check also lets the compiler treat socket as non-null below.
        if (!connected || socket == null) {
            throw PrinterException("No se pudo conectar con la impresora Bluetooth. Revisa que esté encendida, cerca y que no esté conectada a otro teléfono.")
        }
        try {
            val out = socket.outputStream
            // 512-byte chunks with a 12 ms pause after each one, the last included. For example,
            // 1300 bytes go as 512, 512 and 276 with 36 ms of pauses.
            writeChunks(out, data, 512, 12)
            out.flush()
            // Pausa proporcional al tamaño de los datos antes de cerrar el enlace.
            Thread.sleep((data.size / 20 + 300).coerceAtMost(3000).toLong())
        } catch (e: IOException) {
            throw PrinterException("Se cortó la conexión con la impresora. Intenta de nuevo.")
        } finally {
            try { socket.close() } catch (_: Exception) {}
        }
    }

    /**
     * Uses the active network only. connected is true for a Wi‑Fi or Ethernet transport, and the
     * first non-loopback IPv4 address supplies ip and prefix; with no such address they stay ""
     * and 0.
     */
    private fun wifiInfo(): Map<String, Any?> {
        var ip = ""
        var ipPrefix = 0
        val ctx = context
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val net = cm?.activeNetwork
        val caps = net?.let { cm?.getNetworkCapabilities(it) }
        val lp = net?.let { cm?.getLinkProperties(it) }

        val connected = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true

        val ipv4 = lp?.linkAddresses
            ?.firstOrNull { it.address is Inet4Address && !it.address.isLoopbackAddress }
        if (ipv4 != null) {
            ip = ipv4.address?.hostAddress ?: ""
            ipPrefix = ipv4.prefixLength
        }

        // Si no se puede leer el SSID, queda vacío.
        val ssid = try {
            val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val info = wm?.connectionInfo
            val raw = info?.ssid
            // A blank SSID or one containing "unknown ssid" becomes "". Otherwise the surrounding
            // double quotes are stripped.
            if (!raw.isNullOrBlank() && !raw.contains("unknown ssid")) {
                raw.trim('"')
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }

        // ip is reported only when connected is true, so scanNetwork never sweeps from a cellular
        // address.
        return mapOf("wifi" to connected, "ip" to (if (connected && ip.isNotEmpty()) ip else ""), "prefix" to ipPrefix, "ssid" to ssid)
    }

    internal fun scanNetwork(port: Int, timeoutMs: Int): List<String> {
        val wifi = wifiInfo()
        // The cast cannot fail: wifiInfo always stores a String under "ip".
        val ip = wifi["ip"] as String
        if (wifi["wifi"] != true || ip.isBlank()) {
            throw PrinterException("Conecta el teléfono al WiFi del local para buscar impresoras.")
        }
        val parts = ip.split(".")
        if (parts.size != 4) {
            throw PrinterException("No se pudo leer la red del teléfono.")
        }
        val prefix = "${parts[0]}.${parts[1]}.${parts[2]}."
        val found: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val exec = Executors.newFixedThreadPool(48)
        try {
            for (i in 1 until 255) {
                val host = prefix + i
                if (host == ip) continue
                exec.execute {
                    try {
                        Socket().use { sk ->
                            sk.connect(InetSocketAddress(host, port), timeoutMs)
                            found.add(host)
                        }
                    } catch (_: Exception) {
                        // Sin respuesta, la IP no es una impresora en ese puerto.
                    }
                }
            }
        } finally {
            exec.shutdown()
            // Waits up to 20 seconds for queued probes to finish. Once it returns, the list is
            // copied under its lock and sorted.
            exec.awaitTermination(20, TimeUnit.SECONDS)
        }
        return synchronized(found) { found.toList() }.sortedWith(ScanNetworkSortComparator())
    }

    /**
     * Writes data in slices of at most size bytes, sleeping pauseMs after each slice when pauseMs
     * is positive. An empty array writes nothing.
     */
    internal fun writeChunks(out: OutputStream, data: ByteArray, size: Int, pauseMs: Long) {
        var offset = 0
        while (offset < data.size) {
            val end = minOf(offset + size, data.size)
            out.write(data, offset, end - offset)
            if (pauseMs > 0) Thread.sleep(pauseMs)
            offset = end
        }
    }

    /**
     * Base64 text that cannot be decoded and input that decodes to zero bytes both throw a
     * PrinterException, so callers only ever receive a non-empty array.
     */
    internal fun decode(base64: String): ByteArray {
        val data = try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            throw PrinterException("Datos de impresión no válidos")
        }
        if (data.isEmpty()) throw PrinterException("No hay nada para imprimir")
        return data
    }
}
