package fenrador.math.quad_matrix.float32

/**
 * data holds the 16 values column-major, as glUniformMatrix4fv takes them without transposing.
 */
class Matrix4f(val data: FloatArray)
