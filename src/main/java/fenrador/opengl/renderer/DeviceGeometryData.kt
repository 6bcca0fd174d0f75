/*
 * Creates a vertex array, a vertex buffer and an index buffer when constructed, so a GL context
 * must be current. The constructor picks the attribute layouts that VertexAttributes enables, sums
 * their floats into stride, and records one pointer per layout in the vertex array. uploadData
 * binds this vertex array through StateController and then replaces the contents of both buffers.
 * dispose deletes all three names.
 */
package fenrador.opengl.renderer

import fenrador.misc.Disposable
import fenrador.opengl.glBindBuffer
import fenrador.opengl.glBindVertexArray
import fenrador.opengl.glBufferData
import fenrador.opengl.glDeleteBuffers
import fenrador.opengl.glDeleteVertexArrays
import fenrador.opengl.glEnableVertexAttribArray
import fenrador.opengl.glGenBuffers
import fenrador.opengl.glGenVertexArrays
import fenrador.opengl.glVertexAttribPointer
import fenrador.opengl.renderer.impl.VertexAttributeLayout
import fenrador.renderer.vector.vertex.VertexAttributes

/**
 * A vertex array with its vertex and index buffers. Each entry the vertices hold is read at its
 * VertexAttributeLayout location, interleaved in the enum's order.
 */
class DeviceGeometryData(val attributes: VertexAttributes) : Disposable {
    val vertexArray = glGenVertexArrays()
    private val vertexBuffer = glGenBuffers()
    private val indexBuffer = glGenBuffers()

    /**
     * The floats of one vertex.
     */
    val stride: Int
    /**
     * Holds the number of indices the draw reads; uploadData sets it.
     */
    var indicesAmount = 0

    init {
        // filter keeps the enum order, so each layout's offset follows the layouts before it.
        val layouts = VertexAttributeLayout.values().filter {
            when (it) {
                VertexAttributeLayout.POSITION2 -> attributes.hasPosition2
                VertexAttributeLayout.TEXTURE_COORD -> attributes.hasTextureCoord
                VertexAttributeLayout.COLOR -> attributes.hasColor
                VertexAttributeLayout.TANGENT -> attributes.hasTangent
                VertexAttributeLayout.POSITION3 -> attributes.hasPosition3
            }
        }
        // With a 2D position (2 floats) and a colour (4 floats), stride is 6.
        stride = layouts.sumOf { it.size }

        glBindVertexArray(vertexArray)
        // 34962 = GL_ARRAY_BUFFER, 34963 = GL_ELEMENT_ARRAY_BUFFER; the vertex array keeps the
        // index buffer.
        glBindBuffer(34962, vertexBuffer)
        // The element buffer bound while the vertex array is bound becomes part of the vertex
        // array.
        glBindBuffer(34963, indexBuffer)
        var offset = 0
        for (layout in layouts) {
            glEnableVertexAttribArray(layout.layout)
            // 5126 = GL_FLOAT; stride and offset in bytes
            glVertexAttribPointer(layout.layout, layout.size, 5126, false, stride * 4, offset * 4L)
            offset += layout.size
        }
        // Unbinding keeps later element-buffer binds from replacing this array's index buffer.
        glBindVertexArray(0)
    }

    fun uploadData(stateController: StateController, vertices: FloatArray, indices: UIntArray, static: Boolean) {
        // Binding the vertex array first makes the element upload below go to this object's index
        // buffer.
        stateController.setGeometry(this)
        // 35044 = GL_STATIC_DRAW, 35048 = GL_DYNAMIC_DRAW
        val usage = if (static) 35044 else 35048
        // The array buffer binding is not vertex-array state, so it is bound again here.
        glBindBuffer(34962, vertexBuffer)
        glBufferData(34962, vertices, usage)
        glBufferData(34963, indices, usage)
        indicesAmount = indices.size
    }

    override fun dispose() {
        glDeleteVertexArrays(vertexArray)
        glDeleteBuffers(vertexBuffer)
        glDeleteBuffers(indexBuffer)
    }
}
