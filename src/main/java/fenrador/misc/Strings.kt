package fenrador.misc

/**
 * Pads value on the left with fill up to length characters, e.g. (7, 3, ' ') gives "  7".
 */
fun toString(value: Int, length: Int, fill: Char): String {
    return value.toString().padStart(length, fill)
}
