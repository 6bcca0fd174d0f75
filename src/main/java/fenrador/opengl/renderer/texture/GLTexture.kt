/*
 * Contract for disposable textures that bind to a numbered texture unit.
 */
package fenrador.opengl.renderer.texture

import fenrador.misc.Disposable

interface GLTexture : Disposable {
    fun bind(channel: Int)
}
