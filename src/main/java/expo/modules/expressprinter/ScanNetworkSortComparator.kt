package expo.modules.expressprinter

/**
 * Ordena direcciones IP por su último octeto; los valores no numéricos cuentan como 0.
 */
class ScanNetworkSortComparator : Comparator<String> {
  /**
   * Numeric comparison, so last octet 9 sorts before 10; other octets are ignored.
   */
  override fun compare(a: String, b: String) = compareValues(
      a.substringAfterLast('.').toIntOrNull() ?: 0, b.substringAfterLast('.').toIntOrNull() ?: 0)
}
