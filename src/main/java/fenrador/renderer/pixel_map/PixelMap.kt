package fenrador.renderer.pixel_map

/**
 * An image of width * height pixels, rows top first, each pixel pixelCodec.bytesPerPixel bytes.
 */
class PixelMap(val width: Int, val height: Int, val pixelCodec: PixelCodec, val bytes: PixelBytes)
