/*
 * Bundles one draw's model and projection-view-model matrices, shader controller, material and
 * geometry buffer, compared field by field.
 */
package fenrador.opengl.renderer.impl

import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.opengl.renderer.DeviceGeometryBuffer
import fenrador.opengl.renderer.shader.ShaderController
import fenrador.renderer.material.Material

data class RenderState(val model: Matrix3f, val projectionViewModel: Matrix3f, val controller: ShaderController, val material: Material, val buffer: DeviceGeometryBuffer)
