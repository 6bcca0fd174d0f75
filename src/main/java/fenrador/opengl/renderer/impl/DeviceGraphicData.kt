/*
 * Pairs a vector graphic with its shader attribute flags and device buffer; disposing marks it
 * disposed and disposes the buffer.
 */
package fenrador.opengl.renderer.impl

import fenrador.misc.Disposable
import fenrador.opengl.renderer.DeviceGeometryBuffer
import fenrador.renderer.vector.VectorGraphic

@ExperimentalUnsignedTypes
internal class DeviceGraphicData(val graphic: VectorGraphic, val attributes: ShaderAttributes, val buffer:DeviceGeometryBuffer):
    Disposable {
    var isDisposed = false
        private set

    override fun dispose() {
        isDisposed = true
        buffer.dispose()
    }
}
