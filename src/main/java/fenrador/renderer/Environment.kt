package fenrador.renderer

import fenrador.math.color.uint8.Color4ub
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector3f

/**
 * Immutable, so a change replaces it whole. lightPosition is in top-down pixels, z above the
 * screen. A point p is drawn at p * model * viewMatrix * projectionMatrix.
 */
data class Environment(
    val backgroundColor: Color4ub = Color4ub(0u, 0u, 0u, 255u),
    val lightPosition: Vector3f = Vector3f(0f, 0f, 0f),
    val viewMatrix: Matrix3f = Matrix3f.IDENTITY,
    val projectionMatrix: Matrix3f = Matrix3f.IDENTITY,
)
