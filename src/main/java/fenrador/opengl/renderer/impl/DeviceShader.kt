/*
 * Holds a shader program handle with its sources and looks up uniform locations on that program.
 */
package fenrador.opengl.renderer.impl

import fenrador.opengl.glGetUniformLocation

internal class DeviceShader(val handle:Int, val vertexShader:String, val fragmentShader:String) {
    fun getLocation(name: String): Any? {
        return glGetUniformLocation(handle,name)
    }
}
