/*
 * Wraps a PixelMap as an OpenGL 2D texture with repeat wrapping, caller-chosen filters and
 * mipmaps. The handle is created first, because property initialisers run before the init block.
 * The init block then calls upload(), which binds that handle to the 2D target. The parameter and
 * mipmap calls that follow act on whatever texture is bound, so upload() must come first. bind()
 * later selects a texture unit and attaches the handle there.
 */
package fenrador.opengl.renderer.texture

import fenrador.opengl.glActiveTexture
import fenrador.opengl.glBindTexture
import fenrador.opengl.glDeleteTexture
import fenrador.opengl.glGenTexture
import fenrador.opengl.glGenerateMipmap
import fenrador.opengl.glTexImage2D
import fenrador.opengl.glTexParameteri
import fenrador.renderer.pixel_map.PixelMap

@ExperimentalUnsignedTypes
class GLTexture2D(val image: PixelMap, val minFilter: Int, val magFilter: Int) : GLTexture {
    val handle = glGenTexture()

    init {
        upload()
        // GL_TEXTURE_2D: wrap S/T = GL_REPEAT, then min/mag filters
        glTexParameteri(3553, 10242, 10497)
        glTexParameteri(3553, 10243, 10497)
        glTexParameteri(3553, 10241, minFilter)
        glTexParameteri(3553, 10240, magFilter)
        glGenerateMipmap(3553)
    }

    override fun dispose() {
        glDeleteTexture(handle)
    }


    /**
     * This can be called again to resend the image's current bytes. It leaves this texture bound
     * to the 2D target.
     */
    fun upload() {
        val pixels = image.bytes.data
        val bytesPerPixel = image.pixelCodec.bytesPerPixel

        // GL_RGB8 / GL_RGBA8
        val openGlFormat = when (bytesPerPixel) {
            3 -> 32849
            4 -> 32856
            else -> throw Exception("Unsupported bytesPerPixel: $bytesPerPixel")
        }

        // GL_RGB / GL_RGBA
        val dataFormat = when (bytesPerPixel) {
            3 -> 6407
            4 -> 6408
            else -> throw Exception("Unsupported bytesPerPixel: $bytesPerPixel")
        }

        glBindTexture(3553, handle)
        glTexImage2D(3553, 0, openGlFormat, image.width, image.height, 0, dataFormat, 5121, pixels)
    }

    override fun bind(channel: Int) {
        // GL_TEXTURE0 + channel
        glActiveTexture(33984 + channel)
        glBindTexture(3553, handle)
    }
}
