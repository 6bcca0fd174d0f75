/*
 * Holds a 3D float vector, such as the light position.
 */
package fenrador.math.vector.float32

data class Vector3f(val x: Float, val y: Float, val z: Float)
