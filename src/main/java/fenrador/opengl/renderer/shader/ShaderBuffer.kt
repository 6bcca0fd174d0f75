/*
 * Compiles vertex and fragment source, plus optional geometry source, and links them into one GL
 * program as soon as a ShaderBuffer is built. Every shader made is recorded in a list, so a failed
 * compile or link can delete all of them and the program before throwing a RuntimeException
 * carrying the GL info log. On a failed compile the source is also printed with line numbers, and
 * the line named in the log is highlighted. After a good link the shaders are detached and
 * deleted, leaving only the program, which bind, unbind and dispose act on.
 */
package fenrador.opengl.renderer.shader

import fenrador.math.vector.int32.Vector2i
import fenrador.misc.Disposable
import fenrador.misc.toString
import fenrador.opengl.glAttachShader
import fenrador.opengl.glCompileShader
import fenrador.opengl.glCreateProgram
import fenrador.opengl.glCreateShader
import fenrador.opengl.glDeleteProgram
import fenrador.opengl.glDeleteShader
import fenrador.opengl.glDetachShader
import fenrador.opengl.glGetProgramInfoLog
import fenrador.opengl.glGetProgrami
import fenrador.opengl.glGetShaderInfoLog
import fenrador.opengl.glGetShaderi
import fenrador.opengl.glLinkProgram
import fenrador.opengl.glShaderSource
import fenrador.opengl.glUseProgram
import fenrador.opengl.renderer.util.ConsoleMagic

class ShaderBuffer(val vertex: String, val fragment: String, val geom: String?) : Disposable {
    private val GL_TRUE = 1
    private val GL_GEOMETRY_SHADER = 36313
    // The shaders made so far, deleted with the program when a compile or link fails.
    private val shaders = ArrayList<Int>()
    /**
     * Declared above the init block so that it and the shaders list already exist when init runs
     * and deleteAll needs them.
     */
    val programId = glCreateProgram()

    init {
        // 35633 = GL_VERTEX_SHADER, 35632 = GL_FRAGMENT_SHADER
        val vertexShader = createShader(vertex, 35633)
        val fragmentShader = createShader(fragment, 35632)
        val geometryShader = if (geom != null) createShader(geom, GL_GEOMETRY_SHADER) else null

        glAttachShader(programId, vertexShader)
        if (geometryShader != null) {
            glAttachShader(programId, geometryShader)
        }

        glAttachShader(programId, fragmentShader)
        glLinkProgram(programId)

        // 35714 = GL_LINK_STATUS
        val status = glGetProgrami(programId, 35714)
        if (status != GL_TRUE) {
            val info = glGetProgramInfoLog(programId)
            deleteAll()
            throw RuntimeException(info)
        }

        // The linked program keeps its compiled code, so the shader objects are no longer needed
        // once linking has succeeded.
        glDetachShader(programId, vertexShader)
        glDetachShader(programId, fragmentShader)
        glDeleteShader(vertexShader)
        glDeleteShader(fragmentShader)

        if (geometryShader != null) {
            glDetachShader(programId, geometryShader)
            glDeleteShader(geometryShader)
        }
    }

    override fun dispose() {
        glDeleteProgram(programId)
    }

    fun bind() {
        glUseProgram(programId)
    }

    fun unbind() {
        glUseProgram(0)
    }

    private fun createShader(source: String, gl_type: Int): Int {
        val shader = glCreateShader(gl_type)
        // Recorded before compiling, so a failure in this shader deletes it along with any earlier
        // ones.
        shaders += shader

        glShaderSource(shader, source)
        glCompileShader(shader)

        // 35713 = GL_COMPILE_STATUS
        val status = glGetShaderi(shader, 35713)
        if (status != GL_TRUE) {
            val info = glGetShaderInfoLog(shader) ?: "unknown gl-error"
            printShaderError(source, info)
            deleteAll()
            throw RuntimeException(info)
        }

        return shader
    }

    private fun deleteAll() {
        shaders.forEach { glDeleteShader(it) }
        glDeleteProgram(programId)
    }

    private fun parseErrorPosition(error: String): Vector2i? {
        val regex = Regex("\\d+:\\d+")
        // Only the first log line is searched: the first digits:digits pair, such as 0:12, becomes
        // Vector2i(0, 12), and y is treated as the 1-based source line.
        val errorFirstLine = error.split("\n", limit = 2).firstOrNull() ?: ""
        val item = regex.find(errorFirstLine) ?: return null

        val numbers = item.value.split(":").map { it.toInt() }
        if (numbers.size == 2) {
            return Vector2i(numbers[0], numbers[1])
        }
        return null
    }

    private fun printShaderError(source: String, error: String) {
        val errorPosition = parseErrorPosition(error) ?: Vector2i(-1)

        source.split("\n").mapIndexed { index, line ->
            val lineIndexFormatted = toString(index, 3, ' ')

            if (index != errorPosition.y - 1) {
                ConsoleMagic.makeWhite(lineIndexFormatted) + "  " + line
            } else {
                ConsoleMagic.makeRed(lineIndexFormatted) + ConsoleMagic.makeRed("  $line <<<")
            }
        }.joinToString("\n").let {
            println(it)
        }
    }
}
