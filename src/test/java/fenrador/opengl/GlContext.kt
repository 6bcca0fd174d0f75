package fenrador.opengl

import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.opengl.renderer.OpenGlRenderer2d
import fenrador.renderer.Environment
import org.lwjgl.BufferUtils
import org.lwjgl.glfw.GLFW.*
import org.lwjgl.opengl.GL
import org.lwjgl.opengl.GL11.GL_RGBA
import org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE
import org.lwjgl.opengl.GL11.glReadPixels

/**
 * A hidden SIZE x SIZE window with an OpenGL 3.3 core context, made once for all tests.
 */
object GlContext {
    const val SIZE = 64

    init {
        if (glfwPlatformSupported(GLFW_PLATFORM_X11)) glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_X11)
        check(glfwInit()) { "GLFW could not start; run under xvfb-run" }
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE)
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3)
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3)
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE)
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE)
        glfwMakeContextCurrent(glfwCreateWindow(SIZE, SIZE, "test", 0, 0))
        GL.createCapabilities()
    }

    /**
     * A renderer whose environment maps top-down pixels to clip space.
     */
    fun renderer() = OpenGlRenderer2d().apply {
        viewPort = Dimension2i(SIZE, SIZE)
        environment = Environment(projectionMatrix = Matrix3f(floatArrayOf(2f / SIZE, 0f, -1f, 0f, -2f / SIZE, 1f, 0f, 0f, 1f)))
    }

    /**
     * Red, green, blue and alpha of the drawn pixel at x, y counted from the top.
     */
    fun pixel(x: Int, y: Int): List<Int> {
        val buffer = BufferUtils.createByteBuffer(4)
        glReadPixels(x, SIZE - 1 - y, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, buffer)
        return List(4) { buffer.get(it).toInt() and 255 }
    }
}
