/*
 * Holds a 2D float vector, for pixel positions and texture coordinates.
 */
package fenrador.math.vector.float32

data class Vector2f(val x: Float, val y: Float)
