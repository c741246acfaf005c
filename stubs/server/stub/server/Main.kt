// Part of the replacement server (a stand-in for the company's API): runs it alone.
package stub.server

fun main(args: Array<String>) {
    val port = ReplacementServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("Replacement server on http://127.0.0.1:$port/")
}
