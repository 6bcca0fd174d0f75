package fenrador.math.color.float32

/**
 * Channels from 0 to 1.
 */
data class Color4f(val red: Float, val green: Float, val blue: Float, val alpha: Float)
