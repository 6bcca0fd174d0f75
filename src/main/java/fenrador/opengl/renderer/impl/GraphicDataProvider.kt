/*
 * Turns a vector graphic into device draw data backed by one of two buffer caches. When the static
 * cache is on, geometry with enough indices gets its own buffer, uploaded once and keyed by
 * geometry. Other graphics share one dynamic buffer per vertex attribute layout, and nothing is
 * uploaded into it here. Each static use stamps the buffer with the frame index and then trims the
 * static cache against an index budget. Shader attribute flags are rebuilt on every call from the
 * material and the buffer's vertex attributes.
 */
package fenrador.opengl.renderer.impl

import fenrador.opengl.renderer.DeviceGeometryBuffer
import fenrador.opengl.renderer.DeviceGeometryData
import fenrador.opengl.renderer.StateController
import fenrador.opengl.renderer.StaticCacheConfig
import fenrador.renderer.material.Material
import fenrador.renderer.vector.Geometry
import fenrador.renderer.vector.VectorGraphic
import fenrador.renderer.vector.vertex.VertexAttributes

@ExperimentalUnsignedTypes
internal class GraphicDataProvider(
    val stateController: StateController,
    val staticCacheConfig: StaticCacheConfig
) {
    private val cacheDynamicBuffer = mutableMapOf<VertexAttributes, DeviceGeometryBuffer>()
    private val cacheStaticGeometry = mutableMapOf<Geometry, DeviceGeometryBuffer>()

    val dynamicBufferAmount: Int
        get() = cacheDynamicBuffer.size

    val staticBufferAmount: Int
        get() = cacheStaticGeometry.size

    /**
     * Returns null when the geometry has no vertices or no indices. Example: with the cache on and
     * itemMinIndices 600, a 900-index geometry goes static and a 300-index one goes dynamic.
     */
    fun get(stateController: StateController, graphic: VectorGraphic, frameIndex: Long): DeviceGraphicData? {
        val geometry = graphic.geometry

        val vertices = geometry.vertices
        if (vertices.size == 0) return null

        val indices = geometry.indices
        if (indices.isEmpty()) return null

        val vertexAttributes = vertices.attributes

        val isStatic = staticCacheConfig.using && indices.size >= staticCacheConfig.itemMinIndices

        if (isStatic) {
            // A hit depends on Geometry equality. On a miss, the data is uploaded through the
            // caller's controller with static = true, and its index count is added to the running
            // total.
            val buffer = cacheStaticGeometry.getOrPut(geometry) {
                val geometryData = createDeviceGeometryData(vertexAttributes)
                geometryData.uploadData(stateController, vertices.data, indices, static = true)
                cachedIndices += geometryData.indicesAmount
                DeviceGeometryBuffer(geometryData, true)
            }
            buffer.lastFrame = frameIndex
            // The trim runs after stamping, so the buffer being returned is never stale enough to
            // be removed.
            clearDeprecatedCache(frameIndex)
            return createDeviceGraphicData(graphic, buffer)
        } else {
            // Every dynamic graphic with the same attributes shares this buffer. It is never
            // trimmed and only leaves the map if it is disposed elsewhere.
            val buffer = cacheDynamicBuffer.getOrPut(vertexAttributes) {
                DeviceGeometryBuffer(createDeviceGeometryData(vertexAttributes), false)
            }
            return createDeviceGraphicData(graphic, buffer)
        }
    }

    /**
     * Running index total across static buffers, raised on upload and lowered on removal.
     */
    private var cachedIndices = 0

    // Once the static cache exceeds its index budget, drop buffers unused since before the previous frame
    // until the total falls to the lower bound.
    private fun clearDeprecatedCache(frameIndex: Long) {

        if (cachedIndices <= staticCacheConfig.summaryIndicesMax) return

        // Only buffers last used two or more frames ago qualify: at frame 10, one stamped 8 goes
        // and one stamped 9 stays.
        val prepareForRemove = cacheStaticGeometry.entries.filter { it.value.lastFrame < frameIndex - 1 }

        for ((geometry, buffer) in prepareForRemove) {
            buffer.dispose()
            cacheStaticGeometry.remove(geometry)
            cachedIndices -= buffer.data.indicesAmount

            // Stops at the lower bound; without enough stale buffers, the total can stay above the
            // maximum.
            if (cachedIndices <= staticCacheConfig.summaryIndicesMin) break
        }
    }

    /**
     * Resets the constructor's controller geometry, not the one passed to get.
     */
    private fun createDeviceGeometryData(vertexAttributes: VertexAttributes): DeviceGeometryData {
        stateController.geometry = null
        return DeviceGeometryData(vertexAttributes)
    }

    private fun createDeviceGraphicData(graphic: VectorGraphic, buffer: DeviceGeometryBuffer): DeviceGraphicData {
        return DeviceGraphicData(
            graphic, calculateShaderAttributes(
                buffer.data.attributes, graphic.material
            ), buffer
        )
    }

    private fun calculateShaderAttributes(vertexAttributes: VertexAttributes, material: Material): ShaderAttributes {
        return ShaderAttributes(
            hasMaterialColor = material.color != null,
            hasMaterialAlbedoMap = material.albedoMap != null,
            hasMaterialNormalMap = material.normalMap != null,
            hasMaterialSpecularMap = material.specularMap != null,
            hasVertexColor = vertexAttributes.hasColor
        )
    }
}
