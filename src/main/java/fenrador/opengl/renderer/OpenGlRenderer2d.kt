/*
 * Batches 2D draw calls into OpenGL render states and issues them only when a batch must close.
 * drawQuad and drawTriangle build geometry with VectorBuilder and hand it to drawGraphic, which
 * resolves device data and a shader and then calls pushToBuffer. lastRenderState holds the pending
 * batch, and flush draws it. Changing the environment, viewport or scissor, and calling clear, all
 * flush first, so queued geometry is drawn under the settings it was queued with. begin must run
 * before drawing and end after it, and both check for GL errors on entry and exit.
 */
package fenrador.opengl.renderer

import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.float32.Vector3f
import fenrador.opengl.glActiveTexture
import fenrador.opengl.glBlendFunc
import fenrador.opengl.glClear
import fenrador.opengl.glClearColor
import fenrador.opengl.glCullFace
import fenrador.opengl.glDisable
import fenrador.opengl.glEnable
import fenrador.opengl.glFrontFace
import fenrador.opengl.glScissor
import fenrador.opengl.glViewport
import fenrador.opengl.misc.GLErrorPrinter
import fenrador.opengl.renderer.impl.DeviceGraphicData
import fenrador.opengl.renderer.impl.GraphicDataProvider
import fenrador.opengl.renderer.impl.RenderState
import fenrador.opengl.renderer.shader.ShaderController
import fenrador.renderer.Environment
import fenrador.renderer.Renderer2D
import fenrador.renderer.material.Material
import fenrador.renderer.vector.VectorGraphic
import fenrador.renderer.vector.builder.VectorBuilder

import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
class OpenGlRenderer2d: Renderer2D {
    /**
     * The flush matters because a pending state's projectionViewModel was built from the old view
     * and projection matrices.
     */
    override var environment: Environment = Environment()
        set(value) {
            flush()
            field = value
        }


    /**
     * Pending geometry is drawn with the old viewport. The stored height also feeds the scissor
     * and light Y flips.
     */
    override var viewPort: Dimension2i = Dimension2i.ZERO
        set(view) {
            flush()
            glViewport(0, 0, view.width, view.height)
            field = view
        }

    val statistic = OpenGlRendererStatistic()
    val config = OpenGlRendererConfig()
    /**
     * Null means no batch is pending, so flush does nothing.
     */
    private var lastRenderState: RenderState? = null
    /**
     * Kept exactly as the caller passed it. Only the glScissor call receives the flipped
     * coordinates.
     */
    private var scissorArea: Box2i? = null
    private val shaderProvider = ShaderProvider()
    private val stateController = StateController(config.textureConfig)
    private val graphicProvider = GraphicDataProvider(stateController, config.cacheConfig.staticConfig)

    fun begin() {
        validate()

        // Buffer counts are written into the current statistics before nextFrame is called.
        statistic.current.dynamicBufferAmount = graphicProvider.dynamicBufferAmount
        statistic.current.staticBufferAmount = graphicProvider.staticBufferAmount
        statistic.nextFrame()

        glEnable(3042) // GL_BLEND
        glFrontFace(2305) // GL_CCW

        if (config.cullFace) {
            glEnable(2884) // GL_CULL_FACE
            glCullFace(1029) // GL_BACK
        } else {
            glDisable(2884) // GL_CULL_FACE
        }
        glBlendFunc(770, 771) // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA

        validate()
    }

    fun end() {
        validate()

        flush()

        // Clearing the shader and geometry bindings leaves no state bound for code that runs after
        // end.
        stateController.setShader(null)
        stateController.setGeometry(null)
        glDisable(3042) // GL_BLEND
        glActiveTexture(33984) // GL_TEXTURE0
        glDisable(2884) // GL_CULL_FACE

        validate()
    }

    override fun flush() {
        lastRenderState?.let {
            drawBuffer(it)
        }
        lastRenderState = null
    }

    override fun clear() {
        flush()

        val backgroundColor = environment.backgroundColor.toColor4f()
        glClearColor(
            backgroundColor.red,
            backgroundColor.green,
            backgroundColor.blue,
            backgroundColor.alpha
        )
        glClear(16384) // GL_COLOR_BUFFER_BIT
    }

    override fun getScissor(): Box2i? {
        return scissorArea
    }

    override fun setScissor(area: Box2i?) {
        // Passing the same area again returns without flushing.
        if (this.scissorArea == area) return

        flush()

        if (area == null) {
            this.scissorArea = null
            glDisable(3089) // GL_SCISSOR_TEST
        } else {
            // OpenGL scissor origin is the bottom-left corner
            val x = area.min.x
            // Converts a top-down max Y into a bottom-up origin. For example, a viewport height of
            // 600 and area.max.y of 99 give y = 600 - 99 - 1 = 500.
            val y = viewPort.height - area.max.y - 1
            val width = area.dimension.x
            val height = area.dimension.y
            glScissor(x, y, width, height)
            glEnable(3089) // GL_SCISSOR_TEST
            this.scissorArea = area
        }
    }


    override fun drawQuad(material: Material, quad: Quad<Vector2f>) {
        // With an albedo map, texturing is enabled and the quad is passed a second time to
        // addQuad.
        val geometry = if (material.albedoMap != null) {
            VectorBuilder(pixelMapEnable = true, textureEnable = true).buildGeometry { addQuad(quad, quad) }
        } else {
            VectorBuilder(pixelMapEnable = true).buildGeometry { addQuad(quad) }
        }
        val graphic = VectorGraphic(material, geometry)
        drawGraphic(graphic)
    }

    override fun drawTriangle(material: Material, triangle: Triangle<Vector2f>) {
        val geometry = if (material.albedoMap != null) {
            VectorBuilder(pixelMapEnable = true, textureEnable = true).buildGeometry { addTriangle(triangle, triangle) }
        } else {
            VectorBuilder(pixelMapEnable = true).buildGeometry { addTriangle(triangle) }
        }
        val graphic = VectorGraphic(material, geometry)
        drawGraphic(graphic)
    }

    override fun drawGraphic(graphic: VectorGraphic, modelTransform: Matrix3f) {
        // Empty geometry would only add a state change, so it is skipped.
        if (graphic.geometry.vertices.size == 0) return

        // If either lookup returns null, the graphic is dropped silently with no error.
        val deviceGraphicData = graphicProvider.get(stateController, graphic, statistic.frameIndex) ?: return
        val shaderController = shaderProvider.getOrCreate(deviceGraphicData.attributes) ?: return
        pushToBuffer(modelTransform, shaderController, deviceGraphicData)
    }

    private fun pushToBuffer(nextTransform: Matrix3f, nextController: ShaderController, nextData: DeviceGraphicData) {

        val nextGraphic = nextData.graphic
        val nextGeometry = nextGraphic.geometry
        val nextMaterial = nextGraphic.material
        val nextBuffer = nextData.buffer

        // Multiplication order is model, view, projection. RenderState equality decides whether
        // the graphic joins the pending batch.
        val nextRenderState = RenderState(
            nextTransform,
            nextTransform * environment.viewMatrix * environment.projectionMatrix,
            nextController,
            nextMaterial,
            nextBuffer
        )
        val useBatch = config.cacheConfig.accumulateBatches
        val last = lastRenderState

        val isStateChanged = lastRenderState != nextRenderState
        val isStaticLastOrNext = last?.buffer?.isStatic == true || nextBuffer.isStatic
        val isBufferLimitReached =
            nextGeometry.indices.size + nextBuffer.data.indicesAmount > config.cacheConfig.maxDrawBufferIndices

        // Static buffers are always drawn on their own. Otherwise the pending batch closes on a
        // state change or an index overflow. For example, 5990 queued plus 12 new indices with a
        // limit of 6000 draws the pending batch first.
        if (isStateChanged || isStaticLastOrNext || isBufferLimitReached) {
            last?.let {
                drawBuffer(it)
            }
        }
        // Static buffers already hold their geometry on the device, so only dynamic ones receive
        // appended data.
        if (!nextBuffer.isStatic) {
            nextBuffer.appendData(nextGeometry.vertices.data, nextGeometry.indices)
        }


        // A new state becomes the pending batch. When batching is off, it is drawn immediately, so
        // each graphic is its own draw call.
        if (isStateChanged || !useBatch) {
            //	next state begin
            statistic.current.states++
            lastRenderState = nextRenderState
            if (!useBatch) {
                flush()
            }
        }
    }

    /**
     * Dynamic buffers are uploaded just before binding. Reset runs after the draw so the next
     * batch starts empty.
     */
    private fun drawBuffer(renderState: RenderState) {
        val buffer = renderState.buffer

        if (buffer.isStatic) {
            statistic.current.static++
        } else {
            buffer.uploadData(stateController)
        }

        stateController.setShader(renderState.controller)
        stateController.setMaterial(renderState.material)
        stateController.setGeometry(renderState.buffer.data)
        stateController.setTransform(renderState.model, renderState.projectionViewModel)
        stateController.setLightPos(flipY(environment.lightPosition))

        buffer.draw()

        // Assumes indexed triangles, so 12 indices count as 4 triangles.
        statistic.current.triangles += buffer.data.indicesAmount / 3
        statistic.current.batches++
        if (!buffer.isStatic) {
            buffer.reset()
        }

        validate()
    }

    /**
     * Flips the light position into the same bottom-up origin as the scissor. For example, height
     * 600 and y 100 become 500.
     */
    private fun flipY(vector: Vector3f): Vector3f {
        return Vector3f(vector.x, viewPort.height - vector.y, vector.z)
    }


    private fun validate() {
        // Raises any pending OpenGL error as an exception, so failures surface at the call that
        // follows them.
        GLErrorPrinter.throwIfExist()
    }


}
