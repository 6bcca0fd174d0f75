/*
 * Holds five flags telling which material maps, material color and vertex color are present.
 */
package fenrador.opengl.renderer.impl

data class ShaderAttributes(
	val hasMaterialColor: Boolean,
	val hasMaterialAlbedoMap: Boolean,
	val hasMaterialNormalMap: Boolean,
	val hasMaterialSpecularMap: Boolean,
	val hasVertexColor: Boolean,
)
