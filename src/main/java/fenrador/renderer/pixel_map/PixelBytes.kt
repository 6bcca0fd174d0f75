/*
 * Wraps the raw pixel bytes of a PixelMap.
 */
package fenrador.renderer.pixel_map

class PixelBytes(val data: UByteArray)
