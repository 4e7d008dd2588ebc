package io.gallero.tools.mediafpsplayer

import android.graphics.Bitmap

/**
 * CallBack listener for video frame extractor to track status and debug frames.
 */
interface FrameExtractorListener {
    /**
     * Fire on initiation for video frame source.
     *
     * @param filePath source file path
     * @param totalDuration total video duration in ms
     * @param oneFrameTimeStep one frame time step in ms
     * @param totalFrames total frame to be extract
     * @param videoOrientation orientation from metadata.
     */
    fun onFrameExtractorInit(
        filePath: String,
        totalDuration: Long,
        oneFrameTimeStep: Long,
        totalFrames: Int,
        videoOrientation: Int
    ) {}

    /**
     * On the initiation of the frame extraction.
     *
     * @param frameIndex current frame index
     * @param total total count of the frame to be extract
     */
    fun onFrameExtractionStart(frameIndex: Int, total: Int) {}

    /**
     * On debug mode only to show frame during extraction.
     *
     * @param debugFrame extracted frame as a bitmap
     */
    fun onFrameExtractedDebug(debugFrame: Bitmap) {}

    /**
     * On the End of the frame extraction.
     *
     * @param frameIndex current frame index
     * @param total total count of the frame to be extract or estimation
     */
    fun onFrameExtractionEnd(frameIndex: Int, total: Int) {}

    /**
     * On the error when frame extraction failed
     *
     * @param message error message
     * @param cause caught exception can be null
     */
    fun onFrameExtractionException(message: String, cause: Exception? = null) {}

    /**
     * Callback on no more frame in that source.
     *
     * @param reason cause why fail.
     */
    fun onNoMoreFrames(reason: String) {}
}
