/*
 * Wraps a uniform location from a linked program and uploads typed values to it with the glUniform
 * call that matches each type. Instances come from the companion's from, which returns null when
 * the name has no location. Texture samplers take two steps: set binds the texture to a unit and
 * writes that unit number, and unset clears the binding on that unit. Uploads act on the program
 * currently in use, so the ShaderBuffer must be bound first.
 */
package fenrador.opengl.renderer.shader

import fenrador.math.color.float32.Color4f
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.quad_matrix.float32.Matrix4f
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.float32.Vector3f
import fenrador.math.vector.float32.Vector4f
import fenrador.opengl.glActiveTexture
import fenrador.opengl.glBindTexture
import fenrador.opengl.glGetUniformLocation
import fenrador.opengl.glUniform1f
import fenrador.opengl.glUniform1i
import fenrador.opengl.glUniform2f
import fenrador.opengl.glUniform3f
import fenrador.opengl.glUniform4f
import fenrador.opengl.glUniformMatrix3fv
import fenrador.opengl.glUniformMatrix4fv
import fenrador.opengl.renderer.texture.GLTexture
import fenrador.opengl.renderer.texture.GLTexture2D
import fenrador.opengl.renderer.texture.GLTextureCube
import kotlin.reflect.KClass

class ShaderUniform(val location: Any) {
    fun set(matrix: Matrix4f) {
        glUniformMatrix4fv(location, false, matrix.data)
    }

    fun set(matrix: Matrix3f) {
        glUniformMatrix3fv(location, false, matrix.data)
    }

    /**
     * The vector and color overloads return the value passed in; the others return Unit.
     */
    fun set(value: Vector4f) = value.also {
        glUniform4f(location, it.x, it.y, it.z, it.w)
    }

    fun set(value: Color4f) = value.also {
        glUniform4f(location, it.red, it.green, it.blue, it.alpha)
    }

    fun set(value: Vector3f) = value.also {
        glUniform3f(location, it.x, it.y, it.z)
    }

    fun set(value: Vector2f) = value.also {
        glUniform2f(location, it.x, it.y)
    }

    fun set(value: Float) {
        glUniform1f(location, value)
    }

    fun set(value: Int) {
        glUniform1i(location, value)
    }

    fun set(textureLayer:Int, texture:GLTexture) {
        texture.bind(textureLayer)
        glUniform1i(location, textureLayer)
    }

    /**
     * Activates unit GL_TEXTURE0 plus textureLayer, so layer 1 gives 33985, then binds texture 0
     * to the target chosen by textureClass.
     */
    fun unset(textureLayer:Int, textureClass:KClass<out GLTexture>) {
        // 33984 = GL_TEXTURE0
        glActiveTexture(33984 + textureLayer)

        // This is an exact class match, so a subclass of GLTexture2D or GLTextureCube reaches the
        // throw.
        if (textureClass  == GLTexture2D::class) {
            // 3553 = GL_TEXTURE_2D
            glBindTexture(3553, 0)
        } else if (textureClass  == GLTextureCube::class) {
            // 34067 = GL_TEXTURE_CUBE_MAP
            glBindTexture(34067, 0)
        } else {
            throw Error("Unsupported texture type for $textureClass")
        }
        glUniform1i(location, textureLayer)
    }

    companion object {
        fun from(buffer: ShaderBuffer, name: String) = from(buffer.programId, name)

        fun from(programId: Int, name: String): ShaderUniform? {
            val location = glGetUniformLocation(programId, name)
            if (location == null || location == -1) return null
            return ShaderUniform(location)
        }
    }

}
