/*
 * Counts per-frame figures: nextFrame keeps the finished frame as last, starts a fresh
 * FrameStatistic and advances frameIndex.
 */
package fenrador.opengl.renderer

class OpenGlRendererStatistic {
    var frameIndex = 0L
        private set

    /**
     * The frame being drawn.
     */
    var current = FrameStatistic()
        private set

    /**
     * The frame finished by the last nextFrame.
     */
    var last = FrameStatistic()
        private set

    fun nextFrame() {
        // last now holds the finished frame's object, which current no longer changes.
        last = current
        current = FrameStatistic()
        frameIndex++
    }
}

data class FrameStatistic(
    var states: Int = 0,
    var static: Int = 0,
    var triangles: Int = 0,
    var batches: Int = 0,
    var dynamicBufferAmount: Int = 0,
    var staticBufferAmount: Int = 0,
)
