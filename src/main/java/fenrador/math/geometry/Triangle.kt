/*
 * Holds three corners of any type.
 */
package fenrador.math.geometry

data class Triangle<T>(val a: T, val b: T, val c: T)
