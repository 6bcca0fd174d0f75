package fenrador.math.axis_aligned.int32

import fenrador.math.vector.int32.Vector2i

/**
 * Both corners are inclusive, so a box from (0, 0) to (99, 99) is 100 wide.
 */
data class Box2i(val min: Vector2i, val max: Vector2i) {
    val dimension: Vector2i
        get() = Vector2i(max.x - min.x + 1, max.y - min.y + 1)
}
