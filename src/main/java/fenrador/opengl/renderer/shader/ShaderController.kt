/*
 * Pairs a ShaderBuffer with its ShaderAttributes and looks up seven uniforms by name once, at
 * construction. Each field is null when the linked program has no such uniform, so callers must
 * handle absent ones.
 */
package fenrador.opengl.renderer.shader

import fenrador.opengl.renderer.impl.ShaderAttributes

class ShaderController(
    val shader: ShaderBuffer,
    val attributes: ShaderAttributes,
) {
    val uLightPos = ShaderUniform.from(shader, "uLightPos")
    val uModel = ShaderUniform.from(shader, "uModel")
    val uProjectionViewModel = ShaderUniform.from(shader, "uProjectionViewModel")

    val uAlbedoTexture = ShaderUniform.from(shader, "uAlbedoTexture")
    val uNormalTexture = ShaderUniform.from(shader, "uNormalTexture")
    val uSpecularTexture = ShaderUniform.from(shader, "uSpecularTexture")
    val uMaterialColor = ShaderUniform.from(shader, "uMaterialColor")
}
