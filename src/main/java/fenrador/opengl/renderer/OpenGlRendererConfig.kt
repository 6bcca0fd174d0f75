package fenrador.opengl.renderer

class OpenGlRendererConfig {
    var cullFace = false
    val textureConfig = TextureConfig()
    val cacheConfig = CacheConfig()
}

class CacheConfig {
    /**
     * Draws with an equal state share one draw call; false draws each at once.
     */
    var accumulateBatches = true

    /**
     * A batch is drawn before it would hold more indices than this.
     */
    var maxDrawBufferIndices = 65536
    val staticConfig = StaticCacheConfig()
}

/**
 * Geometry with at least itemMinIndices indices gets its own buffer, uploaded once. Past
 * summaryIndicesMax cached indices, buffers unused in this and the previous frame are dropped
 * until summaryIndicesMin is reached.
 */
class StaticCacheConfig {
    var using = true
    var itemMinIndices = 4096
    var summaryIndicesMax = 4_000_000
    var summaryIndicesMin = 2_000_000
}

/**
 * Filters of GLTexture2D, GL_NEAREST (9728) by default.
 */
class TextureConfig {
    var minFilter = 9728
    var magFilter = 9728
}
