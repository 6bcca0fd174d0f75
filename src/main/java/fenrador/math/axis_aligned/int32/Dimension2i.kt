/*
 * Holds an integer width and height; ZERO is zero by zero.
 */
package fenrador.math.axis_aligned.int32

data class Dimension2i(val width: Int, val height: Int) {
    companion object {
        val ZERO = Dimension2i(0, 0)
    }
}
