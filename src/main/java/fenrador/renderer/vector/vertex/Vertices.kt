package fenrador.renderer.vector.vertex

/**
 * size vertices, interleaved in data: each vertex holds the entries attributes names, in their
 * order.
 */
class Vertices(val attributes: VertexAttributes, val size: Int, val data: FloatArray)
