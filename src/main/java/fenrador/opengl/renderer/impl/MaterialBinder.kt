/*
 * Binds a material's texture maps and color to a shader's uniforms and remembers which texture and
 * uniform each channel holds. Albedo, normal and specular maps take channels 0, 1 and 2. A channel
 * is only rewritten when its texture-uniform pair changes, so repeating the same material skips
 * redundant uniform writes. unbind clears the 2D and cube-map bindings of every occupied channel
 * and forgets them, so the next setup binds everything again.
 */
package fenrador.opengl.renderer.impl

import fenrador.opengl.glActiveTexture
import fenrador.opengl.glBindTexture
import fenrador.opengl.renderer.TextureConfig
import fenrador.opengl.renderer.TextureProvider
import fenrador.opengl.renderer.shader.ShaderController
import fenrador.opengl.renderer.shader.ShaderUniform
import fenrador.opengl.renderer.texture.GLTexture
import fenrador.renderer.material.Material

@ExperimentalUnsignedTypes
internal class MaterialBinder(config: TextureConfig) {
    private val MAX_TEXTURES_AMOUNT = 80
    /**
     * Data class equality compares both texture and uniform, which the early return in setTexture
     * relies on.
     */
    data class TextureLayer(val texture: GLTexture, val uniform: ShaderUniform)

    private var textureLayers = Array<TextureLayer?>(MAX_TEXTURES_AMOUNT) { null }

    private val textureProvider = TextureProvider(config)

    fun setupMaterialAttributes(controller: ShaderController, material: Material):Material {
        material.albedoMap?.also {
            setTexture(controller.uAlbedoTexture, 0, textureProvider.getTexture2D(it))
        }
        material.normalMap?.also {
            setTexture(controller.uNormalTexture, 1, textureProvider.getTexture2D(it))
        }
        material.specularMap?.also {
            setTexture(controller.uSpecularTexture, 2, textureProvider.getTexture2D(it))
        }

        material.color?.also {
            // The color is set only when both the material color and the shader's color uniform
            // exist.
            controller.uMaterialColor?.set(it.toColor4f())
        }
        return material
    }

    private fun setTexture(textureLocation: ShaderUniform?, textureChannel: Int, texture: GLTexture) {
        // Without a uniform, the texture is skipped and the channel stays unrecorded.
        if (textureLocation == null) return

        if (textureChannel < 0 || textureChannel >= MAX_TEXTURES_AMOUNT) {
            throw Error("Texture layer must be positive and smaller than $MAX_TEXTURES_AMOUNT")
        }
        val layer = TextureLayer(texture, textureLocation)
        if (textureLayers[textureChannel] == layer) return
        textureLayers[textureChannel] = layer
        textureLocation.set(textureChannel, texture)
    }

    fun unbind() {
        textureLayers.forEachIndexed { channel, textureLayer ->
            if (textureLayer != null) {
                // GL_TEXTURE0
                glActiveTexture(33984 + channel)
                // GL_TEXTURE_2D
                glBindTexture(3553, 0)
                // GL_TEXTURE_CUBE_MAP
                glBindTexture(34067, 0)
                textureLayers[channel] = null
            }
        }
    }
}
