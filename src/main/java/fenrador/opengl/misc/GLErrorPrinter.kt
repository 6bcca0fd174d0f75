package fenrador.opengl.misc

import fenrador.opengl.glGetError

object GLErrorPrinter {
    /**
     * Reads every pending GL error and throws naming their codes when there was one.
     */
    fun throwIfExist() {
        val codes = generateSequence { glGetError().takeIf { it != 0 } }.toList()
        if (codes.isNotEmpty()) {
            throw RuntimeException("OpenGL error ${codes.joinToString()}")
        }
    }
}
