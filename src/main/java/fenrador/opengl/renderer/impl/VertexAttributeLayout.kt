/*
 * Lists vertex attributes, each with a size and a layout number.
 */
package fenrador.opengl.renderer.impl

enum class VertexAttributeLayout(val size: Int, val layout: Int) {
    POSITION2(2, 1),
    TEXTURE_COORD(2, 2),
    COLOR(4, 3),
    TANGENT(2, 4),
    POSITION3(3, 5),
}
