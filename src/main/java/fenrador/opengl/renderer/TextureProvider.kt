package fenrador.opengl.renderer

import fenrador.opengl.glBindTexture
import fenrador.opengl.glGetInteger
import fenrador.opengl.renderer.texture.GLTexture2D
import fenrador.renderer.pixel_map.PixelMap

/**
 * Makes one GLTexture2D per PixelMap and keeps it for reuse.
 */
class TextureProvider(private val config: TextureConfig) {
    private val textures = mutableMapOf<PixelMap, GLTexture2D>()

    fun getTexture2D(pixelMap: PixelMap) = textures.getOrPut(pixelMap) {
        // A new texture is bound on the active unit while it uploads; the unit's texture is bound
        // back, so MaterialBinder's record of that unit stays true.
        val bound = glGetInteger(32873) // GL_TEXTURE_BINDING_2D
        GLTexture2D(pixelMap, config.minFilter, config.magFilter).also {
            glBindTexture(3553, bound) // GL_TEXTURE_2D
        }
    }
}
