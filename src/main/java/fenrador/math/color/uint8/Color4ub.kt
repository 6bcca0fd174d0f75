package fenrador.math.color.uint8

import fenrador.math.color.float32.Color4f

/**
 * Channels from 0 to 255.
 */
data class Color4ub(val red: UByte, val green: UByte, val blue: UByte, val alpha: UByte) {
    /**
     * Maps each channel from 0..255 to 0..1.
     */
    fun toColor4f() = Color4f(red.toFloat() / 255f, green.toFloat() / 255f, blue.toFloat() / 255f, alpha.toFloat() / 255f)
}
