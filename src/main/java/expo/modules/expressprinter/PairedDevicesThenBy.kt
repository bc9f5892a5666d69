package expo.modules.expressprinter

// Desempata por la clave "name" cuando el comparador previo da igualdad
class PairedDevicesThenBy(
    private val comparator: Comparator<Map<String, Any?>>
) : Comparator<Map<String, Any?>> {
  override fun compare(a: Map<String, Any?>, b: Map<String, Any?>): Int {
    val result = comparator.compare(a, b)
    if (result != 0) return result
    // Names compare case-sensitively in String order; a missing or null name throws.
    return compareValues(a["name"] as String, b["name"] as String)
  }
}
