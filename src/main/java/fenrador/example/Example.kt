/*
 * Opens an 800 x 600 GLFW window with an OpenGL 3.3 core context and draws a fixed scene through
 * OpenGlRenderer2d until the window is closed. The scene holds a flat red quad, a flat green
 * triangle, a checkerboard quad, a vertex-coloured triangle moved by a model matrix, a blue quad
 * clipped by a scissor, and a small normal-mapped quad whose light circles over it. Each frame
 * runs begin, clear, the draws and end, then swaps buffers and polls events. The context must be
 * current, and GL capabilities created, before the renderer is made.
 */
package fenrador.example

import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.color.uint8.Color4ub
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.float32.Vector3f
import fenrador.math.vector.int32.Vector2i
import fenrador.opengl.renderer.OpenGlRenderer2d
import fenrador.renderer.Environment
import fenrador.renderer.material.Material
import fenrador.renderer.pixel_map.PixelBytes
import fenrador.renderer.pixel_map.PixelCodec
import fenrador.renderer.pixel_map.PixelMap
import fenrador.renderer.vector.Geometry
import fenrador.renderer.vector.VectorGraphic
import fenrador.renderer.vector.vertex.VertexAttributes
import fenrador.renderer.vector.vertex.Vertices
import org.lwjgl.glfw.GLFW.*
import org.lwjgl.opengl.GL
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val WIDTH = 800
private const val HEIGHT = 600

private fun rectangle(left: Float, top: Float, right: Float, bottom: Float) =
    Quad(Vector2f(left, top), Vector2f(right, top), Vector2f(right, bottom), Vector2f(left, bottom))

/**
 * A 16 x 16 RGB checkerboard of 8 x 8 cells.
 */
private fun checkerboard() = PixelMap(16, 16, PixelCodec.RGB, PixelBytes(UByteArray(16 * 16 * 3) {
    // Byte index it covers 3 channels of one pixel, and all three get the same value, so the map
    // is grey. Column is pixel % 16 and row is pixel / 16. Pixel 8 is column 8, row 0, so (1 + 0)
    // % 2 = 1 and it gets 60.
    val pixel = it / 3
    if ((pixel % 16 / 8 + pixel / 16 / 8) % 2 == 0) 230u else 60u
}))

/**
 * A 64 x 64 normal map of a dome, green pointing up.
 */
private fun dome() = PixelMap(64, 64, PixelCodec.RGB, PixelBytes(UByteArray(64 * 64 * 3) {
    // Columns 0..63 map to about -0.98..0.98, so column 0 gives x = -31.5 / 32. Rows are flipped,
    // so the top row gives y = +0.98 and green points up.
    val x = (it / 3 % 64 - 31.5f) / 32f
    val y = (31.5f - it / 3 / 64) / 32f
    // maxOf clamps z to 0 outside the unit circle, such as at the corners, where x and y alone are
    // kept. Each component is then mapped from -1..1 to 0..255.
    val normal = listOf(x, y, sqrt(maxOf(0f, 1f - x * x - y * y)))
    ((normal[it % 3] * 0.5f + 0.5f) * 255f).toInt().toUByte()
}))

fun main() {
    // The platform hint only takes effect before glfwInit, so it is set first.
    if (glfwPlatformSupported(GLFW_PLATFORM_X11)) glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_X11)
    check(glfwInit()) { "GLFW could not start" }
    // A 3.3 core context matches the #version 330 core shaders that ShaderProvider writes.
    glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3)
    glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3)
    glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE)
    glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE)
    val window = glfwCreateWindow(WIDTH, HEIGHT, "fenrador renderer", 0, 0)
    // glfwCreateWindow returns 0 when no window could be made.
    check(window != 0L) { "no OpenGL 3.3 window" }
    glfwMakeContextCurrent(window)
    // LWJGL needs the capabilities of the current context before GL functions are called.
    GL.createCapabilities()

    val renderer = OpenGlRenderer2d()
    renderer.viewPort = Dimension2i(WIDTH, HEIGHT)
    // Maps top-down pixels to clip space: x to 2x / width - 1, y to 1 - 2y / height.
    val environment = Environment(
        backgroundColor = Color4ub(30u, 30u, 40u, 255u),
        projectionMatrix = Matrix3f(floatArrayOf(2f / WIDTH, 0f, -1f, 0f, -2f / HEIGHT, 1f, 0f, 0f, 1f)),
    )
    val checkerboard = checkerboard()
    val dome = dome()
    // Each vertex holds 6 floats: x, y, then RGBA. The corners are red at (0, 0), green at (160,
    // 0) and blue at (80, 140).
    val colored = VectorGraphic(Material(), Geometry(
        Vertices(VertexAttributes(hasPosition2 = true, hasColor = true), 3, floatArrayOf(
            0f, 0f, 1f, 0f, 0f, 1f,
            160f, 0f, 0f, 1f, 0f, 1f,
            80f, 140f, 0f, 0f, 1f, 1f,
        )),
        uintArrayOf(0u, 1u, 2u),
    ))

    while (!glfwWindowShouldClose(window)) {
        // The time is in seconds since glfwInit and drives the light's angle.
        val time = glfwGetTime().toFloat()
        // The light circles 60 pixels around (672, 416), the centre of the lit quad, at 60 above
        // the screen. Environment is immutable, so a changed copy is assigned each frame.
        renderer.environment = environment.copy(lightPosition = Vector3f(672f + 60f * cos(time), 416f + 60f * sin(time), 60f))
        renderer.begin()
        renderer.clear()
        renderer.drawQuad(Material(color = Color4ub(220u, 60u, 60u, 255u)), rectangle(40f, 40f, 240f, 180f))
        renderer.drawTriangle(Material(color = Color4ub(60u, 200u, 90u, 255u)), Triangle(Vector2f(300f, 180f), Vector2f(400f, 40f), Vector2f(500f, 180f)))
        renderer.drawQuad(Material(albedoMap = checkerboard), rectangle(560f, 40f, 760f, 180f))
        // Moved 40 pixels right and 260 down.
        renderer.drawGraphic(colored, Matrix3f(floatArrayOf(1f, 0f, 40f, 0f, 1f, 260f, 0f, 0f, 1f)))
        // Corners are inclusive, so the scissor is 200 x 100 pixels, and only that part of the 280
        // x 240 blue quad shows.
        renderer.setScissor(Box2i(Vector2i(300, 260), Vector2i(499, 359)))
        renderer.drawQuad(Material(color = Color4ub(80u, 120u, 230u, 255u)), rectangle(260f, 220f, 540f, 460f))
        // null lifts the scissor before the last quad.
        renderer.setScissor(null)
        // The quad is 64 x 64 pixels, the size of the dome map.
        renderer.drawQuad(Material(albedoMap = checkerboard, normalMap = dome), rectangle(640f, 384f, 704f, 448f))
        renderer.end()
        glfwSwapBuffers(window)
        glfwPollEvents()
    }
    glfwTerminate()
}
