// Stand-in for Expo's module runtime (the host that loads this module): only what ExpressPrinter calls.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

/** What a module registers: its name and its functions, each kept under its JS name. */
class ModuleDefinitionData(
    val name: String,
    val functions: Map<String, (List<Any?>) -> Any?>,
    val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = LinkedHashMap<String, (List<Any?>) -> Any?>()
  private val asyncFunctions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    asyncFunctions[name] = { _, promise -> body(promise) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
    // Casts arguments unchecked, so a wrong type fails only where body uses it; Expo converts each
    // argument to its declared type first and rejects on a mismatch.
    asyncFunctions[name] = { args, promise -> body(args[0] as P0, promise) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <P0, P1> AsyncFunction(name: String, body: (P0, P1, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(args[0] as P0, args[1] as P1, promise) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <P0, P1, P2, P3> AsyncFunction(name: String, body: (P0, P1, P2, P3, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise ->
      body(args[0] as P0, args[1] as P1, args[2] as P2, args[3] as P3, promise)
    }
  }

  fun build() = ModuleDefinitionData(name, functions, asyncFunctions)
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
