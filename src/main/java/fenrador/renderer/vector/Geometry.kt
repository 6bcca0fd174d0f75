package fenrador.renderer.vector

import fenrador.renderer.vector.vertex.Vertices

/**
 * indices name the vertices of each triangle, three a triangle.
 */
class Geometry(val vertices: Vertices, val indices: UIntArray)
