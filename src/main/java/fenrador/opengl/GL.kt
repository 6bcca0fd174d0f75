/*
 * Forwards GL-named calls to LWJGL's GL11, GL13, GL15, GL20 and GL30 bindings, so the renderer
 * code calls these functions instead of LWJGL. Every call acts on the context current on the
 * calling thread, so one must have been made current first. Two calls convert Kotlin arrays:
 * glTexImage2D copies its UByteArray into a direct buffer, and the UIntArray form of glBufferData
 * reinterprets its indices as an IntArray. Uniform locations leave glGetUniformLocation as Any?
 * and come back to the setters as Any, which cast them to Int.
 */
package fenrador.opengl

import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30

// Thin calls into LWJGL on the current context. A uniform location is handed out as Any and
// taken back unchanged.

fun glGetError() = GL11.glGetError()
fun glEnable(capability: Int) = GL11.glEnable(capability)
fun glDisable(capability: Int) = GL11.glDisable(capability)
fun glBlendFunc(source: Int, destination: Int) = GL11.glBlendFunc(source, destination)
fun glFrontFace(mode: Int) = GL11.glFrontFace(mode)
fun glCullFace(mode: Int) = GL11.glCullFace(mode)
fun glViewport(x: Int, y: Int, width: Int, height: Int) = GL11.glViewport(x, y, width, height)
fun glScissor(x: Int, y: Int, width: Int, height: Int) = GL11.glScissor(x, y, width, height)
fun glClearColor(red: Float, green: Float, blue: Float, alpha: Float) = GL11.glClearColor(red, green, blue, alpha)
fun glClear(mask: Int) = GL11.glClear(mask)
/**
 * Returns a single integer state value, such as the texture binding that TextureProvider saves and
 * restores.
 */
fun glGetInteger(name: Int) = GL11.glGetInteger(name)

/**
 * Returns one new texture name; glDeleteTexture frees one.
 */
fun glGenTexture() = GL11.glGenTextures()
fun glDeleteTexture(texture: Int) = GL11.glDeleteTextures(texture)
fun glActiveTexture(texture: Int) = GL13.glActiveTexture(texture)
fun glBindTexture(target: Int, texture: Int) = GL11.glBindTexture(target, texture)
fun glTexParameteri(target: Int, name: Int, value: Int) = GL11.glTexParameteri(target, name, value)
fun glGenerateMipmap(target: Int) = GL30.glGenerateMipmap(target)

/**
 * pixels are tightly packed rows, so the unpack alignment is set to 1 before the upload.
 */
fun glTexImage2D(target: Int, level: Int, internalFormat: Int, width: Int, height: Int, border: Int, format: Int, type: Int, pixels: UByteArray) {
    // The default alignment of 4 expects each row to start on a 4-byte boundary. A 5-pixel RGB row
    // is 15 bytes and would be read as if padded to 16. The setting stays on the context for later
    // uploads.
    GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1)
    // LWJGL reads from a direct buffer. flip sets position 0 and the limit to the array size, so
    // every byte is uploaded. asByteArray keeps each byte's bits.
    val buffer = BufferUtils.createByteBuffer(pixels.size).put(pixels.asByteArray()).flip()
    GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, buffer)
}

fun glCreateProgram() = GL20.glCreateProgram()
fun glDeleteProgram(program: Int) = GL20.glDeleteProgram(program)
fun glCreateShader(type: Int) = GL20.glCreateShader(type)
fun glDeleteShader(shader: Int) = GL20.glDeleteShader(shader)
fun glShaderSource(shader: Int, source: String) = GL20.glShaderSource(shader, source)
fun glCompileShader(shader: Int) = GL20.glCompileShader(shader)
fun glGetShaderi(shader: Int, name: Int) = GL20.glGetShaderi(shader, name)
/**
 * The log is typed nullable here.
 */
fun glGetShaderInfoLog(shader: Int): String? = GL20.glGetShaderInfoLog(shader)
fun glAttachShader(program: Int, shader: Int) = GL20.glAttachShader(program, shader)
fun glDetachShader(program: Int, shader: Int) = GL20.glDetachShader(program, shader)
fun glLinkProgram(program: Int) = GL20.glLinkProgram(program)
fun glGetProgrami(program: Int, name: Int) = GL20.glGetProgrami(program, name)
fun glGetProgramInfoLog(program: Int): String = GL20.glGetProgramInfoLog(program)
fun glUseProgram(program: Int) = GL20.glUseProgram(program)

/**
 * The value is an Int, typed Any?. It is -1 when the name is no active uniform of the program.
 */
fun glGetUniformLocation(program: Int, name: String): Any? = GL20.glGetUniformLocation(program, name)
/**
 * The cast throws ClassCastException if location is not the Int from glGetUniformLocation; the
 * same holds for each setter below.
 */
fun glUniform1i(location: Any, value: Int) = GL20.glUniform1i(location as Int, value)
fun glUniform1f(location: Any, value: Float) = GL20.glUniform1f(location as Int, value)
fun glUniform2f(location: Any, x: Float, y: Float) = GL20.glUniform2f(location as Int, x, y)
fun glUniform3f(location: Any, x: Float, y: Float, z: Float) = GL20.glUniform3f(location as Int, x, y, z)
fun glUniform4f(location: Any, x: Float, y: Float, z: Float, w: Float) = GL20.glUniform4f(location as Int, x, y, z, w)
/**
 * transpose stays false for Matrix3f, whose data is already column-major.
 */
fun glUniformMatrix3fv(location: Any, transpose: Boolean, data: FloatArray) = GL20.glUniformMatrix3fv(location as Int, transpose, data)
fun glUniformMatrix4fv(location: Any, transpose: Boolean, data: FloatArray) = GL20.glUniformMatrix4fv(location as Int, transpose, data)

fun glGenVertexArrays() = GL30.glGenVertexArrays()
fun glDeleteVertexArrays(array: Int) = GL30.glDeleteVertexArrays(array)
fun glBindVertexArray(array: Int) = GL30.glBindVertexArray(array)
fun glGenBuffers() = GL15.glGenBuffers()
fun glDeleteBuffers(buffer: Int) = GL15.glDeleteBuffers(buffer)
fun glBindBuffer(target: Int, buffer: Int) = GL15.glBindBuffer(target, buffer)
/**
 * Uploads the whole array into the buffer bound to target.
 */
fun glBufferData(target: Int, data: FloatArray, usage: Int) = GL15.glBufferData(target, data, usage)
/**
 * asIntArray keeps each value's bits, so GL_UNSIGNED_INT draws read them back as the same unsigned
 * indices.
 */
fun glBufferData(target: Int, data: UIntArray, usage: Int) = GL15.glBufferData(target, data.asIntArray(), usage)
fun glEnableVertexAttribArray(index: Int) = GL20.glEnableVertexAttribArray(index)
/**
 * offset is a byte offset into the bound array buffer, not a pointer.
 */
fun glVertexAttribPointer(index: Int, size: Int, type: Int, normalized: Boolean, stride: Int, offset: Long) =
    GL20.glVertexAttribPointer(index, size, type, normalized, stride, offset)
/**
 * offset is a byte offset into the bound element array buffer.
 */
fun glDrawElements(mode: Int, count: Int, type: Int, offset: Long) = GL11.glDrawElements(mode, count, type, offset)
