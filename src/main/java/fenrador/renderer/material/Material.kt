package fenrador.renderer.material

import fenrador.math.color.uint8.Color4ub
import fenrador.renderer.pixel_map.PixelMap

/**
 * The colour multiplies the albedo map's texel; a normal map lights the result from the
 * environment's light position and a specular map adds a highlight.
 */
data class Material(
    val color: Color4ub? = null,
    val albedoMap: PixelMap? = null,
    val normalMap: PixelMap? = null,
    val specularMap: PixelMap? = null,
)
