package fenrador.opengl.renderer

import fenrador.misc.Disposable
import fenrador.opengl.glDrawElements

/**
 * A dynamic buffer gathers appended geometry in memory until uploadData; a static one draws what
 * was uploaded into data once. lastFrame is the frame a static buffer was last used in.
 */
class DeviceGeometryBuffer(val data: DeviceGeometryData, val isStatic: Boolean) : Disposable {
    var lastFrame = 0L
    private var vertices = FloatArray(0)
    private var verticesAmount = 0
    private var indices = UIntArray(0)

    /**
     * Indices are shifted by the vertices already held; data.indicesAmount counts the indices held.
     */
    fun appendData(vertices: FloatArray, indices: UIntArray) {
        val offset = (verticesAmount / data.stride).toUInt()
        val indicesAmount = data.indicesAmount
        if (verticesAmount + vertices.size > this.vertices.size) {
            this.vertices = this.vertices.copyOf((verticesAmount + vertices.size) * 2)
        }
        if (indicesAmount + indices.size > this.indices.size) {
            this.indices = this.indices.copyOf((indicesAmount + indices.size) * 2)
        }
        vertices.copyInto(this.vertices, verticesAmount)
        indices.forEachIndexed { i, index -> this.indices[indicesAmount + i] = index + offset }
        verticesAmount += vertices.size
        data.indicesAmount += indices.size
    }

    fun uploadData(stateController: StateController) {
        data.uploadData(stateController, vertices.copyOf(verticesAmount), indices.copyOf(data.indicesAmount), static = false)
    }

    fun draw() {
        // 4 = GL_TRIANGLES, 5125 = GL_UNSIGNED_INT
        glDrawElements(4, data.indicesAmount, 5125, 0L)
    }

    fun reset() {
        verticesAmount = 0
        data.indicesAmount = 0
    }

    override fun dispose() {
        data.dispose()
    }
}
