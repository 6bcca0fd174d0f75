/*
 * Renders small 2D frames through the OpenGL renderer and checks the output pixel by pixel with
 * GlContext.pixel, along with the GL state and per-frame statistics it reports. Most tests go
 * through frame, which runs begin, clear, the given drawing calls and end, so pixels are read only
 * after the frame is finished. Coordinates are pixels with y growing downward, which the scissor
 * and lighting tests rely on. Several tests change renderer.config or environment, and those
 * settings stay on the renderer for the rest of that test.
 */
package fenrador.opengl.renderer

import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.color.uint8.Color4ub
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.float32.Vector3f
import fenrador.math.vector.int32.Vector2i
import fenrador.opengl.GlContext
import fenrador.opengl.GlContext.pixel
import fenrador.renderer.material.Material
import fenrador.renderer.pixel_map.PixelBytes
import fenrador.renderer.pixel_map.PixelCodec
import fenrador.renderer.pixel_map.PixelMap
import fenrador.renderer.vector.Geometry
import fenrador.renderer.vector.VectorGraphic
import fenrador.renderer.vector.builder.VectorBuilder
import fenrador.renderer.vector.vertex.VertexAttributes
import fenrador.renderer.vector.vertex.Vertices
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.opengl.GL11.GL_BLEND
import org.lwjgl.opengl.GL11.glIsEnabled
import org.lwjgl.opengl.GL20.GL_CURRENT_PROGRAM
import org.lwjgl.opengl.GL11.glGetInteger

class OpenGlRenderer2dTest {
    private val renderer = GlContext.renderer()
    private val red = Material(color = Color4ub(255u, 0u, 0u, 255u))
    private val green = Material(color = Color4ub(0u, 255u, 0u, 255u))
    /**
     * RGBA of a pixel cleared with the default background.
     */
    private val black = listOf(0, 0, 0, 255)

    /**
     * Corners run clockwise on screen from the top-left, e.g. square(16, 0, 8) spans x 16 to 24
     * and y 0 to 8.
     */
    private fun square(left: Int, top: Int, size: Int) = Quad(
        Vector2f(left.toFloat(), top.toFloat()), Vector2f((left + size).toFloat(), top.toFloat()),
        Vector2f((left + size).toFloat(), (top + size).toFloat()), Vector2f(left.toFloat(), (top + size).toFloat())
    )

    /**
     * The block runs with the renderer as receiver, between clear and end.
     */
    private fun frame(draw: OpenGlRenderer2d.() -> Unit) {
        renderer.begin()
        renderer.clear()
        renderer.draw()
        renderer.end()
    }

    /**
     * Turns int literals into the unsigned bytes PixelBytes holds.
     */
    private fun rgb(vararg bytes: Int) = PixelBytes(UByteArray(bytes.size) { bytes[it].toUByte() })

    @Test
    fun `begin sets GL state, end resets it, and the frame is counted`() {
        renderer.begin()
        assertTrue(glIsEnabled(GL_BLEND))
        renderer.drawQuad(red, square(0, 0, 8))
        renderer.end()
        assertFalse(glIsEnabled(GL_BLEND))
        assertEquals(0, glGetInteger(GL_CURRENT_PROGRAM))
        // One begin/end pair counts as one frame, and the single quad adds 2 triangles in 1 batch.
        assertEquals(1L, renderer.statistic.frameIndex)
        assertEquals(2, renderer.statistic.current.triangles)
        assertEquals(1, renderer.statistic.current.batches)
    }

    @Test
    fun `clear paints the background colour`() {
        renderer.environment = renderer.environment.copy(backgroundColor = Color4ub(0u, 0u, 255u, 255u))
        frame { }
        assertEquals(listOf(0, 0, 255, 255), pixel(30, 30))
    }

    @Test
    fun `colour quad and triangle land on their pixels`() {
        frame {
            drawQuad(red, square(0, 0, 16))
            drawTriangle(green, Triangle(Vector2f(32f, 0f), Vector2f(64f, 0f), Vector2f(32f, 32f)))
        }
        assertEquals(listOf(255, 0, 0, 255), pixel(8, 8))
        assertEquals(listOf(0, 255, 0, 255), pixel(36, 4))
        // Point (60, 28) has x + y = 88, beyond the triangle's long edge at x + y = 64, and (20,
        // 20) lies between the two shapes.
        assertEquals(black, pixel(60, 28))
        assertEquals(black, pixel(20, 20))
    }

    @Test
    fun `albedo maps show their texels, RGB rows packed tight and RGBA blended`() {
        // Rows are 9 bytes, not a multiple of 4, so texels only land right if rows are read
        // unpadded; pixel (2, 0) is the third texel of row one (blue) and (1, 1) the second of row
        // two.
        val rgbMap = PixelMap(3, 2, PixelCodec.RGB, rgb(255, 0, 0, 0, 255, 0, 0, 0, 255, 9, 9, 9, 99, 99, 99, 200, 200, 200))
        val rgbaMap = PixelMap(2, 1, PixelCodec.RGBA, rgb(0, 255, 0, 255, 255, 255, 255, 0))
        frame {
            drawQuad(Material(albedoMap = rgbMap), Quad(Vector2f(0f, 0f), Vector2f(3f, 0f), Vector2f(3f, 2f), Vector2f(0f, 2f)))
            drawQuad(Material(albedoMap = rgbaMap), square(0, 8, 2))
        }
        assertEquals(listOf(0, 0, 255, 255), pixel(2, 0))
        assertEquals(listOf(99, 99, 99, 255), pixel(1, 1))
        assertEquals(listOf(0, 255, 0, 255), pixel(0, 8))
        // The second RGBA texel is white with alpha 0, so blending leaves the black background.
        assertEquals(black, pixel(1, 8))
    }

    @Test
    fun `drawGraphic draws vertex colours, the model transform applied before the view`() {
        val blue = listOf(0f, 0f, 1f, 1f)
        val corners = listOf(0f, 0f, 8f, 0f, 8f, 8f, 0f, 8f)
        // Each vertex is x, y then RGBA, 6 interleaved floats as the attribute flags declare.
        val data = (0 until 4).flatMap { listOf(corners[it * 2], corners[it * 2 + 1]) + blue }.toFloatArray()
        val graphic = VectorGraphic(Material(), Geometry(
            Vertices(VertexAttributes(hasPosition2 = true, hasColor = true), 4, data), uintArrayOf(0u, 1u, 2u, 0u, 2u, 3u)
        ))
        // Row-major, with translation in the third column, so this view shifts everything 8 to the
        // right.
        renderer.environment = renderer.environment.copy(viewMatrix = Matrix3f(floatArrayOf(1f, 0f, 8f, 0f, 1f, 0f, 0f, 0f, 1f)))
        // Scaled by 2 and moved by 16: it covers 24 to 40 across and 16 to 32 down.
        frame { drawGraphic(graphic, Matrix3f(floatArrayOf(2f, 0f, 16f, 0f, 2f, 16f, 0f, 0f, 1f))) }
        assertEquals(listOf(0, 0, 255, 255), pixel(25, 17))
        assertEquals(listOf(0, 0, 255, 255), pixel(39, 31))
        // x 44 is past the right edge at 40.
        assertEquals(black, pixel(44, 20))
    }

    @Test
    fun `equal states share a batch, a new state, the index limit or no accumulation split it`() {
        frame { drawQuad(red, square(0, 0, 8)); drawQuad(red, square(16, 0, 8)) }
        assertEquals(1, renderer.statistic.current.batches)
        assertEquals(listOf(255, 0, 0, 255), pixel(20, 4))

        frame { drawQuad(red, square(0, 0, 8)); drawQuad(green, square(16, 0, 8)) }
        assertEquals(2, renderer.statistic.current.batches)
        assertEquals(listOf(0, 255, 0, 255), pixel(20, 4))

        // A limit of 6 indices fits exactly one quad, so the second red quad needs its own batch.
        renderer.config.cacheConfig.maxDrawBufferIndices = 6
        frame { drawQuad(red, square(0, 0, 8)); drawQuad(red, square(16, 0, 8)) }
        assertEquals(2, renderer.statistic.current.batches)
        assertEquals(listOf(255, 0, 0, 255), pixel(20, 4))

        renderer.config.cacheConfig.maxDrawBufferIndices = 65536
        // With accumulation off every draw is its own batch, even two equal red quads in a row.
        renderer.config.cacheConfig.accumulateBatches = false
        frame { drawQuad(red, square(0, 0, 8)); drawQuad(red, square(16, 0, 8)); drawQuad(green, square(32, 0, 8)) }
        assertEquals(3, renderer.statistic.current.batches)
        assertEquals(listOf(0, 255, 0, 255), pixel(36, 4))
    }

    @Test
    fun `static geometry is kept across frames and unused buffers go past the budget`() {
        // A 6-index quad is big enough to be kept as static, and the 12-index budget holds two
        // such quads.
        renderer.config.cacheConfig.staticConfig.apply { itemMinIndices = 6; summaryIndicesMax = 12; summaryIndicesMin = 0 }
        val graphics = (0 until 3).map {
            VectorGraphic(red, VectorBuilder(pixelMapEnable = true).buildGeometry { addQuad(square(it * 16, 0, 8)) })
        }
        frame { drawGraphic(graphics[0]) }
        frame { drawGraphic(graphics[0]) }
        // Drawing the same graphic again in a second frame makes it count as static.
        assertEquals(1, renderer.statistic.current.static)
        assertEquals(listOf(255, 0, 0, 255), pixel(4, 4))
        frame { drawGraphic(graphics[1]) }
        // begin without end lets the finished frame's statistics be read as last.
        renderer.begin()
        assertEquals(2, renderer.statistic.last.staticBufferAmount)
        // Now 18 indices: the buffer last used two frames ago goes.
        renderer.drawGraphic(graphics[2])
        renderer.end()
        renderer.begin()
        // Three kept quads would be 18 indices; with the oldest dropped the count stays at 2, not
        // 3.
        assertEquals(2, renderer.statistic.last.staticBufferAmount)
        renderer.end()
    }

    @Test
    fun `the scissor clips to its top-down box until cleared`() {
        // Both corners are inclusive: (15, 15) is clipped in and (16, 16) out, so the box covers
        // pixels 8 to 15.
        val box = Box2i(Vector2i(8, 8), Vector2i(15, 15))
        frame {
            setScissor(box)
            assertEquals(box, getScissor())
            drawQuad(red, square(0, 0, 64))
            // Null turns clipping off, so the green quad drawn afterwards is not clipped.
            setScissor(null)
            assertNull(getScissor())
            drawQuad(green, square(32, 32, 32))
        }
        assertEquals(listOf(255, 0, 0, 255), pixel(8, 8))
        assertEquals(listOf(255, 0, 0, 255), pixel(15, 15))
        assertEquals(black, pixel(16, 16))
        assertEquals(black, pixel(7, 7))
        assertEquals(listOf(0, 255, 0, 255), pixel(40, 40))
    }

    @Test
    fun `a viewport change draws what is pending in the old viewport`() {
        frame {
            drawQuad(red, square(0, 0, 32))
            // The red quad is still pending when the viewport changes, and its 32-pixel square is
            // still expected to cover (20, 20).
            viewPort = Dimension2i(32, 32)
        }
        assertEquals(listOf(255, 0, 0, 255), pixel(20, 20))
    }

    @Test
    fun `normal and specular maps are lit from the light position, pending draws keeping the old one`() {
        val white = PixelMap(1, 1, PixelCodec.RGB, rgb(255, 255, 255))
        // Facing left, right and up.
        val normals = PixelMap(3, 1, PixelCodec.RGB, rgb(0, 128, 128, 255, 128, 128, 128, 255, 128))
        val lit = Material(albedoMap = white, normalMap = normals)
        val row = { top: Float -> Quad(Vector2f(0f, top), Vector2f(3f, top), Vector2f(3f, top + 1f), Vector2f(0f, top + 1f)) }
        frame {
            // Light far to the right at the row's height, so only the right-facing middle texel
            // should be lit.
            environment = environment.copy(lightPosition = Vector3f(100f, 0.5f, 1f))
            drawQuad(lit, row(0f))
            // Negative y is up, so this light sits far above row 2: the up-facing texel at x 2
            // lights while the right-facing one at x 1 stays dark.
            environment = environment.copy(lightPosition = Vector3f(1.5f, -100f, 1f))
            drawQuad(lit, row(2f))
            // The light sits over the first texel of a black-albedo row with a white specular map,
            // so any brightness there comes from the specular term.
            environment = environment.copy(lightPosition = Vector3f(0.5f, 4.5f, 10f))
            drawQuad(Material(albedoMap = PixelMap(1, 1, PixelCodec.RGB, rgb(0, 0, 0)), specularMap = white), row(4f))
        }
        // Only the red channel is checked; each quad must use the light position set before it was
        // drawn, even though the environment changed again before end.
        assertTrue(pixel(1, 0)[0] > 240 && pixel(0, 0)[0] < 10 && pixel(2, 0)[0] < 10)
        assertTrue(pixel(2, 2)[0] > 240 && pixel(1, 2)[0] < 10)
        assertTrue(pixel(0, 4)[0] > 240)
    }
}
