/*
 * Names a pixel format with its bytes per pixel.
 */
package fenrador.renderer.pixel_map

enum class PixelCodec(val bytesPerPixel: Int) {
    RGB(3),
    RGBA(4),
}
