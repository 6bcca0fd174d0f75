package fenrador.opengl.renderer.texture

import fenrador.opengl.glActiveTexture
import fenrador.opengl.glBindTexture
import fenrador.opengl.glDeleteTexture
import fenrador.opengl.glGenTexture
import fenrador.opengl.glTexImage2D
import fenrador.opengl.glTexParameteri
import fenrador.renderer.pixel_map.PixelCodec
import fenrador.renderer.pixel_map.PixelMap

class GLTextureCube(val minX: PixelMap, val maxX: PixelMap, val minY: PixelMap, val maxY: PixelMap, val minZ: PixelMap, val maxZ: PixelMap) : GLTexture {
    val handle = glGenTexture()

    init {

        // GL_TEXTURE_CUBE_MAP
        glBindTexture(34067, handle)

        // cube map faces: negative/positive X, Y, Z
        loadFace(34070, minX)
        loadFace(34069, maxX)
        loadFace(34072, minY)
        loadFace(34071, maxY)
        loadFace(34074, minZ)
        loadFace(34073, maxZ)

        // wrap S/T/R = GL_CLAMP_TO_EDGE, min/mag = GL_LINEAR
        glTexParameteri(34067, 10242, 33071);
        glTexParameteri(34067, 10243, 33071);
        glTexParameteri(34067, 32882, 33071);
        // Linear minification needs no mip levels, so the level 0 faces alone make the cube
        // complete.
        glTexParameteri(34067, 10241, 9729);
        glTexParameteri(34067, 10240, 9729);
    }

    override fun dispose() {
        glDeleteTexture(handle)
    }

    /**
     * Every face is stored as 4-byte RGBA, whatever the PixelMap's codec; an RGB face gets an
     * opaque alpha.
     */
    private fun loadFace(key: Int, pixelMap: PixelMap) {
        val width = pixelMap.width
        val height = pixelMap.height
        val pixels = pixelMap.bytes.data

        // GL_RGB / GL_RGBA
        val dataFormat = if (pixelMap.pixelCodec == PixelCodec.RGB) 6407 else 6408
        glTexImage2D(key, 0, 6408, width, height, 0, dataFormat, 5121, pixels)
    }

    override fun bind(channel: Int) {
        // GL_TEXTURE0 + channel
        glActiveTexture(33984 + channel)
        glBindTexture(34067, handle)
    }
}
