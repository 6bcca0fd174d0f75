/*
 * Writes GLSL 330 core source from a ShaderAttributes value and caches one ShaderController for
 * each equal value. Each source line is included only where its flag holds: takeIf yields null
 * otherwise, and listOfNotNull drops it. The vertex stage transforms positions and passes texture
 * coordinates and colour on. The fragment stage multiplies the colour sources, then applies the
 * lighting.
 */
package fenrador.opengl.renderer

import fenrador.opengl.renderer.impl.ShaderAttributes
import fenrador.opengl.renderer.impl.VertexAttributeLayout
import fenrador.opengl.renderer.shader.ShaderBuffer
import fenrador.opengl.renderer.shader.ShaderController

/**
 * Builds one program per ShaderAttributes. Its colour is the material colour times the albedo
 * texel times the vertex colour, each where its flag is set. A normal map lights that colour from
 * uLightPos, given in window pixels, and a specular map adds a highlight. Texture coordinates are
 * in texels.
 */
class ShaderProvider {
    /**
     * Entries are keyed by ShaderAttributes equality and never removed.
     */
    private val controllers = mutableMapOf<ShaderAttributes, ShaderController>()

    /**
     * getOrPut compiles only on the first request for an equal set of attributes.
     */
    fun getOrCreate(attributes: ShaderAttributes) = controllers.getOrPut(attributes) {
        ShaderController(ShaderBuffer(vertexSource(attributes), fragmentSource(attributes), null), attributes)
    }

    /**
     * Any of the three maps needs the texture coordinate input.
     */
    private fun usesTexture(attributes: ShaderAttributes) = with(attributes) {
        hasMaterialAlbedoMap || hasMaterialNormalMap || hasMaterialSpecularMap
    }

    /**
     * vec3(aPosition, 1.0) * matrix multiplies a row vector, matching Matrix3f's p * M rule, and z
     * becomes w. With the example's 800 x 600 projection, pixel (400, 300) gives x = 2 * 400 / 800
     * - 1 = 0, y = 1 - 2 * 300 / 600 = 0, and w = 1.
     */
    private fun vertexSource(attributes: ShaderAttributes) = listOfNotNull(
        "#version 330 core",
        "layout(location = ${VertexAttributeLayout.POSITION2.layout}) in vec2 aPosition;",
        "layout(location = ${VertexAttributeLayout.TEXTURE_COORD.layout}) in vec2 aTextureCoord;".takeIf { usesTexture(attributes) },
        "layout(location = ${VertexAttributeLayout.COLOR.layout}) in vec4 aColor;".takeIf { attributes.hasVertexColor },
        "uniform mat3 uProjectionViewModel;",
        "out vec2 vTextureCoord;".takeIf { usesTexture(attributes) },
        "out vec4 vColor;".takeIf { attributes.hasVertexColor },
        "void main() {",
        "    vec3 position = vec3(aPosition, 1.0) * uProjectionViewModel;",
        "    gl_Position = vec4(position.xy, 0.0, position.z);",
        "    vTextureCoord = aTextureCoord;".takeIf { usesTexture(attributes) },
        "    vColor = aColor;".takeIf { attributes.hasVertexColor },
        "}",
    ).joinToString("\n")

    /**
     * texel divides texel coordinates by the map size: (8, 8) on a 16 x 16 map samples (0.5, 0.5).
     * The colour is multiplied by the material colour, the albedo texel and the vertex colour.
     * Diffuse light comes only with a normal map; a specular map adds a highlight with exponent 16
     * along the half vector between the light and (0, 0, 1).
     */
    private fun fragmentSource(attributes: ShaderAttributes) = with(attributes) {
        // A specular map alone still declares uLightPos and uses the flat normal (0, 0, 1).
        val lit = hasMaterialNormalMap || hasMaterialSpecularMap
        listOfNotNull(
            "#version 330 core",
            "in vec2 vTextureCoord;".takeIf { usesTexture(attributes) },
            "in vec4 vColor;".takeIf { hasVertexColor },
            "uniform vec4 uMaterialColor;".takeIf { hasMaterialColor },
            "uniform sampler2D uAlbedoTexture;".takeIf { hasMaterialAlbedoMap },
            "uniform sampler2D uNormalTexture;".takeIf { hasMaterialNormalMap },
            "uniform sampler2D uSpecularTexture;".takeIf { hasMaterialSpecularMap },
            "uniform vec3 uLightPos;".takeIf { lit },
            "out vec4 fragColor;",
            "vec4 texel(sampler2D map) { return texture(map, vTextureCoord / vec2(textureSize(map, 0))); }".takeIf { usesTexture(attributes) },
            "void main() {",
            "    vec4 color = vec4(1.0);",
            "    color *= uMaterialColor;".takeIf { hasMaterialColor },
            "    color *= texel(uAlbedoTexture);".takeIf { hasMaterialAlbedoMap },
            "    color *= vColor;".takeIf { hasVertexColor },
            "    vec3 light = normalize(uLightPos - vec3(gl_FragCoord.xy, 0.0));".takeIf { lit },
            "    vec3 normal = vec3(0.0, 0.0, 1.0);".takeIf { lit },
            "    normal = normalize(texel(uNormalTexture).xyz * 2.0 - 1.0);".takeIf { hasMaterialNormalMap },
            "    color.rgb *= max(dot(normal, light), 0.0);".takeIf { hasMaterialNormalMap },
            "    color.rgb += texel(uSpecularTexture).rgb * pow(max(dot(normal, normalize(light + vec3(0.0, 0.0, 1.0))), 0.0), 16.0);".takeIf { hasMaterialSpecularMap },
            "    fragColor = color;",
            "}",
        ).joinToString("\n")
    }
}
