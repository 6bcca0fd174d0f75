package fenrador.math.geometry

/**
 * Corners in drawing order; a quad is drawn as the triangles a, b, c and a, c, d.
 */
data class Quad<T>(val a: T, val b: T, val c: T, val d: T)
