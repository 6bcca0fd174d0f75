package fenrador.opengl.renderer.util

/**
 * Wraps text in ANSI colour codes for the console.
 */
object ConsoleMagic {
    fun makeWhite(text: String) = "\u001B[37m$text\u001B[0m"

    fun makeRed(text: String) = "\u001B[31m$text\u001B[0m"
}
