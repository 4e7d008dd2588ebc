package io.gallero.tools.mediafpsplayer

/**
 * Implementations hold native resources, so callers must close them when done.
 */
interface VideoProcessor: AutoCloseable {
    /**
     * True if there are available frames to process.
     */
    val hasMoreFrames: Boolean

    /**
     * Design assuming that next frame will get in blocking coroutine context.
     * Note: to error control and life cycle: Check if more frames are available before calling for the next frame.
     *
     * @return the next extracted frame.
     */
    fun nextFrame(): VideoFrame
}
