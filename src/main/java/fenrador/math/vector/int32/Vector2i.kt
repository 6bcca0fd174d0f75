package fenrador.math.vector.int32

data class Vector2i(val x: Int, val y: Int) {
    /**
     * Sets both components to value.
     */
    constructor(value: Int) : this(value, value)
}
