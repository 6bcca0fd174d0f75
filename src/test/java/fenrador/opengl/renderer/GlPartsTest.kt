/*
 * Runs the GL-side renderer pieces against a live context: shader compile, link and error
 * reporting, binding 2D and cube textures to sampler uniforms, and the GL error check. Each test
 * creates its GL objects, checks the result with direct GL queries such as glGetInteger and
 * glGetUniformi, then disposes them. The shared vertex shader places one point at the origin, so
 * only the fragment or geometry stage differs between tests.
 */
package fenrador.opengl.renderer

import fenrador.opengl.GlContext
import fenrador.opengl.misc.GLErrorPrinter
import fenrador.opengl.renderer.shader.ShaderBuffer
import fenrador.opengl.renderer.shader.ShaderUniform
import fenrador.opengl.renderer.texture.GLTexture
import fenrador.opengl.renderer.texture.GLTexture2D
import fenrador.opengl.renderer.texture.GLTextureCube
import fenrador.opengl.renderer.util.ConsoleMagic
import fenrador.renderer.pixel_map.PixelBytes
import fenrador.renderer.pixel_map.PixelCodec
import fenrador.renderer.pixel_map.PixelMap
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL11.*
import org.lwjgl.opengl.GL13.GL_TEXTURE_BINDING_CUBE_MAP
import org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_X
import org.lwjgl.opengl.GL20.glGetUniformi
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GlPartsTest {
    /**
     * Referencing the GlContext object runs its initializer before any test issues a GL call.
     */
    init {
        GlContext
    }

    private val vertex = "#version 330 core\nvoid main() { gl_Position = vec4(0.0, 0.0, 0.0, 1.0); }"

    @Test
    fun `ShaderBuffer links a geometry stage, and a failed compile shows the failing line and throws GL's log`() {
        val geometry = "#version 330 core\nlayout(points) in;\nlayout(points, max_vertices = 1) out;\n" +
            "void main() { gl_Position = gl_in[0].gl_Position; EmitVertex(); }"
        ShaderBuffer(vertex, "#version 330 core\nout vec4 c;\nvoid main() { c = vec4(1.0); }", geometry).dispose()

        // Standard output is swapped for a buffer so the compile report printed by ShaderBuffer
        // can be inspected, and the finally block restores it even if assertThrows fails.
        val printed = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(printed))
        val error = try {
            assertThrows(RuntimeException::class.java) { ShaderBuffer(vertex, "#version 330 core\nbroken line;\nvoid main() {}", null) }
        } finally {
            System.setOut(out)
        }
        assertTrue(error.message!!.contains("error"))
        assertTrue(printed.toString().contains(ConsoleMagic.makeRed("  broken line; <<<")))
        assertTrue(printed.toString().contains(ConsoleMagic.makeWhite("  2") + "  void main() {}"))
    }

    @Test
    fun `textures are bound to a sampler's unit, unset and disposed`() {
        val fragment = "#version 330 core\nuniform sampler2D uFlat;\nuniform samplerCube uCube;\nout vec4 c;\n" +
            "void main() { c = texture(uFlat, vec2(0.0)) + texture(uCube, vec3(1.0)); }"
        val shader = ShaderBuffer(vertex, fragment, null)
        shader.bind()
        val flat = ShaderUniform.from(shader, "uFlat")!!
        val cube = ShaderUniform.from(shader, "uCube")!!
        val face = PixelMap(1, 1, PixelCodec.RGBA, PixelBytes(ubyteArrayOf(1u, 2u, 3u, 4u)))
        val textures = listOf(
            GLTexture2D(PixelMap(1, 1, PixelCodec.RGB, PixelBytes(ubyteArrayOf(1u, 2u, 3u))), GL_NEAREST, GL_NEAREST),
            GLTexture2D(face, GL_NEAREST, GL_NEAREST),
        )
        // An RGB and an RGBA texture each go through set, query, unset and dispose on unit 3; set
        // is expected to bind the texture and also write 3 into the sampler uniform.
        for (texture in textures) {
            flat.set(3, texture)
            assertEquals(texture.handle, glGetInteger(GL_TEXTURE_BINDING_2D))
            assertEquals(3, glGetUniformi(shader.programId, flat.location as Int))
            // unset is given the texture class to pick which binding to clear, and the 2D binding
            // then reads 0.
            flat.unset(3, GLTexture2D::class)
            assertEquals(0, glGetInteger(GL_TEXTURE_BINDING_2D))
            texture.dispose()
            assertFalse(glIsTexture(texture.handle))
        }
        // Each face is 2 by 2 RGB, so 12 bytes valued 1 to 12.
        val rgbFace = PixelMap(2, 2, PixelCodec.RGB, PixelBytes(UByteArray(12) { (it + 1).toUByte() }))
        val cubeTexture = GLTextureCube(rgbFace, rgbFace, rgbFace, rgbFace, rgbFace, rgbFace)
        cube.set(4, cubeTexture)
        assertEquals(cubeTexture.handle, glGetInteger(GL_TEXTURE_BINDING_CUBE_MAP))
        // Reading back as RGBA takes 4 bytes per texel, 16 for one face's 4 texels.
        val read = BufferUtils.createByteBuffer(16)
        glGetTexImage(GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, GL_RGBA, GL_UNSIGNED_BYTE, read)
        // The first two texels come back as their RGB bytes with alpha filled in as 255; "and 255"
        // maps the signed byte onto 0 to 255.
        assertEquals(listOf(1, 2, 3, 255, 4, 5, 6, 255), (0 until 8).map { read.get(it).toInt() and 255 })
        assertEquals(4, glGetUniformi(shader.programId, cube.location as Int))
        cube.unset(4, GLTextureCube::class)
        assertEquals(0, glGetInteger(GL_TEXTURE_BINDING_CUBE_MAP))
        // The base GLTexture class is expected to make unset throw Error.
        assertThrows(Error::class.java) { cube.unset(4, GLTexture::class) }
        cubeTexture.dispose()
        shader.unbind()
        shader.dispose()
        GLErrorPrinter.throwIfExist()
    }

    @Test
    fun `GLErrorPrinter throws on a pending GL error and stays quiet without one`() {
        // Zero is not a valid capability, so GL records GL_INVALID_ENUM, code 1280, which the
        // message must contain.
        glEnable(0)
        val error = assertThrows(RuntimeException::class.java) { GLErrorPrinter.throwIfExist() }
        assertTrue(error.message!!.contains("1280"))
        // The first call consumed the error, so this one must return quietly.
        GLErrorPrinter.throwIfExist()
    }
}
