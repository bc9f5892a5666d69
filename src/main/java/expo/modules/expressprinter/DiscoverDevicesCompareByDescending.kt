package expo.modules.expressprinter

// Impresoras primero: orden descendente por la clave "printer"
class DiscoverDevicesCompareByDescending : Comparator<Map<String, Any?>> {
  /**
   * Arguments are swapped so true sorts before false; a missing or non-Boolean value throws.
   */
  override fun compare(a: Map<String, Any?>, b: Map<String, Any?>): Int =
      compareValues(b["printer"] as Boolean, a["printer"] as Boolean)
}
