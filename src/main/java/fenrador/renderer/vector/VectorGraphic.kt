/*
 * Pairs a Material with the Geometry it draws.
 */
package fenrador.renderer.vector

import fenrador.renderer.material.Material

class VectorGraphic(val material: Material, val geometry: Geometry)
