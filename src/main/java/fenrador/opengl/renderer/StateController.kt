package fenrador.opengl.renderer

import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector3f
import fenrador.opengl.glBindVertexArray
import fenrador.opengl.renderer.impl.MaterialBinder
import fenrador.opengl.renderer.shader.ShaderController
import fenrador.renderer.material.Material

/**
 * Remembers the bound shader and geometry, so binding them again is skipped. Uniforms go to the
 * bound shader.
 */
class StateController(textureConfig: TextureConfig) {
    private val materialBinder = MaterialBinder(textureConfig)
    private var shader: ShaderController? = null
    var geometry: DeviceGeometryData? = null

    /**
     * null unbinds the program and the material's textures.
     */
    fun setShader(controller: ShaderController?) {
        if (shader == controller) return
        if (controller == null) {
            shader?.shader?.unbind()
            materialBinder.unbind()
        } else {
            controller.shader.bind()
        }
        shader = controller
    }

    // Named apart from the geometry property's setter on the JVM.
    @JvmName("bindGeometry")
    fun setGeometry(data: DeviceGeometryData?) {
        if (geometry == data) return
        glBindVertexArray(data?.vertexArray ?: 0)
        geometry = data
    }

    fun setMaterial(material: Material) {
        materialBinder.setupMaterialAttributes(shader ?: return, material)
    }

    fun setTransform(model: Matrix3f, projectionViewModel: Matrix3f) {
        shader?.uModel?.set(model)
        shader?.uProjectionViewModel?.set(projectionViewModel)
    }

    fun setLightPos(position: Vector3f) {
        shader?.uLightPos?.set(position)
    }
}
