package fenrador.renderer.vector.vertex

/**
 * Which entries a vertex holds, in this order: a 2D position (2 floats), a texture coordinate in
 * texels (2), an RGBA colour (4), a tangent (2) and a 3D position (3).
 */
data class VertexAttributes(
    val hasPosition2: Boolean = false,
    val hasTextureCoord: Boolean = false,
    val hasColor: Boolean = false,
    val hasTangent: Boolean = false,
    val hasPosition3: Boolean = false,
)
