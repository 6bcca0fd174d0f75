package fenrador.math.quad_matrix.float32

/**
 * data holds the 9 values column-major, as glUniformMatrix3fv takes them without transposing.
 * Points are row vectors, p' = p * M, so in a * b the matrix a applies first, and a translation
 * sits in the third row.
 * Two matrices are equal when their values are.
 */
class Matrix3f(val data: FloatArray) {
    private fun at(row: Int, column: Int) = data[column * 3 + row]

    operator fun times(other: Matrix3f) = Matrix3f(FloatArray(9) { index ->
        val row = index % 3
        val column = index / 3
        at(row, 0) * other.at(0, column) + at(row, 1) * other.at(1, column) + at(row, 2) * other.at(2, column)
    })

    override fun equals(other: Any?) = other is Matrix3f && data.contentEquals(other.data)

    override fun hashCode() = data.contentHashCode()

    companion object {
        val IDENTITY = Matrix3f(floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f))
    }
}
