package fenrador.renderer

import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.renderer.material.Material
import fenrador.renderer.vector.VectorGraphic

/**
 * Draws in top-down pixels. Draws may wait in a batch until flush, or until a change of the
 * environment, the viewport or the scissor.
 */
interface Renderer2D {
    var environment: Environment
    var viewPort: Dimension2i

    fun flush()

    /**
     * Fills the viewport, or the scissor area, with the environment's background colour.
     */
    fun clear()

    fun getScissor(): Box2i?

    /**
     * Clips drawing to area, corners inclusive; null draws everywhere again.
     */
    fun setScissor(area: Box2i?)

    fun drawQuad(material: Material, quad: Quad<Vector2f>)

    fun drawTriangle(material: Material, triangle: Triangle<Vector2f>)

    fun drawGraphic(graphic: VectorGraphic, modelTransform: Matrix3f = Matrix3f.IDENTITY)
}
