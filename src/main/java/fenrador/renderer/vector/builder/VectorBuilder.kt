package fenrador.renderer.vector.builder

import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.vector.float32.Vector2f
import fenrador.renderer.vector.Geometry
import fenrador.renderer.vector.vertex.VertexAttributes
import fenrador.renderer.vector.vertex.Vertices

/**
 * pixelMapEnable writes positions as 2D pixels, otherwise as 3D points with z 0. textureEnable
 * adds a texture coordinate to each vertex: the texture shape's corner, or the position itself
 * when none is given.
 */
class VectorBuilder(val pixelMapEnable: Boolean, val textureEnable: Boolean = false) {
    private val data = mutableListOf<Float>()
    private val indices = mutableListOf<UInt>()
    private var vertexAmount = 0

    fun buildGeometry(build: VectorBuilder.() -> Unit): Geometry {
        build()
        val attributes = VertexAttributes(
            hasPosition2 = pixelMapEnable,
            hasTextureCoord = textureEnable,
            hasPosition3 = !pixelMapEnable
        )
        return Geometry(Vertices(attributes, vertexAmount, data.toFloatArray()), indices.toUIntArray())
    }

    /**
     * Adds the quad as the triangles a, b, c and a, c, d.
     */
    fun addQuad(quad: Quad<Vector2f>, texQuad: Quad<Vector2f>? = null) {
        val first = vertexAmount.toUInt()
        addVertex(quad.a, texQuad?.a)
        addVertex(quad.b, texQuad?.b)
        addVertex(quad.c, texQuad?.c)
        addVertex(quad.d, texQuad?.d)
        indices += listOf(first, first + 1u, first + 2u, first, first + 2u, first + 3u)
    }

    fun addTriangle(triangle: Triangle<Vector2f>, texTriangle: Triangle<Vector2f>? = null) {
        val first = vertexAmount.toUInt()
        addVertex(triangle.a, texTriangle?.a)
        addVertex(triangle.b, texTriangle?.b)
        addVertex(triangle.c, texTriangle?.c)
        indices += listOf(first, first + 1u, first + 2u)
    }

    private fun addVertex(position: Vector2f, textureCoord: Vector2f?) {
        if (pixelMapEnable) data += listOf(position.x, position.y)
        if (textureEnable) (textureCoord ?: position).let { data += listOf(it.x, it.y) }
        if (!pixelMapEnable) data += listOf(position.x, position.y, 0f)
        vertexAmount++
    }
}
