/*
 * Pulls frames from a video file at evenly spaced timestamps set by the requested fps and turns
 * each into a VideoFrame with YUV bytes from ImageUtils. The constructor reads duration and
 * rotation once and fixes the frame step and count. Callers check hasMoreFrames, then call
 * nextFrame, which blocks while extractFrameErrorsWrapped retries or skips failing positions.
 * Every stage is reported to the optional listener, and close must be called to release the
 * retriever.
 */
package io.gallero.tools.mediafpsplayer

import android.media.MediaMetadataRetriever
import io.gallero.tools.utils.ImageUtils
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Video processor that extracts frames from a video file at a fixed frame rate.
 * It needs a `close()` call to release the underlying MediaMetadataRetriever.
 */
class VideoProcessorV2(
    input: File, // src video file path
    fps: Int, //final fps required
    private val frameExtractionOption: Int = MediaMetadataRetriever.OPTION_NEXT_SYNC,
    private val extractorListener: FrameExtractorListener? = null,
    private val extractionTimeoutMs: Long = EXTRACTION_TIMEOUT_MS,
    private val extractionFailureMaxRetry: Int = EXTRACTION_FAILURE_MAX_RETRY_DEFAULT
): VideoProcessor {

    private val fpsPlayer: MediaMetadataRetriever
    private val oneFrameTimeStep: Long // one frame time step in ms
    private var videoDuration: Long = 0
    private val totalFrames: Int
    private val videoOrientation: Int

    /**
     * Index and timestamp of the frame to extract next; they advance together and only through
     * moveToNextFramePosition.
     */
    private var lastFrameIndex: Int = 0
    private var lastFrameTimestamp: Long = 0
    /**
     * Set once the current position has failed one attempt, so the next failure skips it instead
     * of retrying.
     */
    private var currentFrameIsBad: Boolean = false
    private var frameExtractFailureCount: Int = 0

    override val hasMoreFrames: Boolean // Indicator on no more FPS frames to be extracted.
        get() {
            // Each read that returns false also fires onNoMoreFrames, so repeated checks send
            // repeated callbacks.
            val hasMore = lastFrameIndex < totalFrames && frameExtractFailureCount < extractionFailureMaxRetry
            val reason = if (lastFrameIndex < totalFrames) "too many errors" else "video ended"
            if(!hasMore) extractorListener?.onNoMoreFrames("No more frames to extract: $reason (lastFrameTimestamp=$lastFrameTimestamp, "+
                    "totalDuration=$videoDuration, lastFrameIndex=$lastFrameIndex, totalFrames=$totalFrames)."
            )
            return hasMore
        }

    init {
        fpsPlayer = MediaMetadataRetriever()
        try {
            // If the source cannot be opened the retriever is released before the exception
            // propagates, since close can never be reached.
            fpsPlayer.setDataSource(input.path)
        } catch (e: Exception) {
            fpsPlayer.release()
            throw e
        }
        // Fractions are truncated: fps 30 gives 1000.0 / 30 = 33.33, so the step is 33 ms.
        oneFrameTimeStep = (1000.0 / fps).toLong()
        val duration = fpsPlayer.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
            ?: run {
                fpsPlayer.release()
                error("Could not retrieve video duration")
            }
        videoDuration = duration.milliseconds.inWholeMilliseconds
        // The +1 counts the frame at 0 ms: a 1000 ms video at a 33 ms step gives 1000 / 33 = 30,
        // plus 1, so 31 frames at 0 to 990 ms.
        totalFrames = (videoDuration / oneFrameTimeStep).toInt() + 1
        // A missing rotation tag is treated as 0.
        videoOrientation = fpsPlayer.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
        extractorListener?.onFrameExtractorInit(
            input.absolutePath, videoDuration,
            oneFrameTimeStep, totalFrames, videoOrientation
        )
    }

    override fun nextFrame(): VideoFrame {
        if (!hasMoreFrames)
            error("Video is ended. Check if more frames are available before calling for the next frame!")

        // Blocks the calling thread until a frame is returned or a FrameExtractionException is
        // thrown.
        return runBlocking {
            extractFrameErrorsWrapped()
        }
    }

    private suspend fun extractFrameErrorsWrapped(): VideoFrame {
        // Each position gets two attempts: the first failure only marks it bad and retries the
        // same timestamp, and the second counts a failure and moves past it.
        var needToSkipFrame = false
        while(true) {
            if (needToSkipFrame) {
                if(!currentFrameIsBad) {
                    currentFrameIsBad = true
                    needToSkipFrame = false
                    continue
                }
                frameExtractFailureCount++
                moveToNextFramePosition()
                currentFrameIsBad = false
                needToSkipFrame = false
                continue
            }
            // frameExtractFailureCount never resets, so the limit is total skipped frames across
            // the whole video, not consecutive ones; with the default of 2 the second skipped frame
            // ends extraction.
            if (frameExtractFailureCount < extractionFailureMaxRetry) {
                try {
                    // Success clears the mark, so an earlier failed attempt at a position never
                    // carries over to the next one.
                    return extractFrame().also { currentFrameIsBad = false }
                } catch (fe: Exception) {
                    needToSkipFrame = true
                }
            } else {
                // Reached inside the same call as the skip that hit the limit, so the caller gets
                // this exception rather than a frame.
                val message = "No more frames to extract: too many errors (errors $frameExtractFailureCount/$extractionFailureMaxRetry, " +
                        "lastFrameTimestamp=$lastFrameTimestamp, totalDuration=$videoDuration, lastFrameIndex=$lastFrameIndex, " +
                        "estimated totalFrames=$totalFrames)."
                extractorListener?.onNoMoreFrames(message)
                throw FrameExtractionException(message)
            }
        }
    }

    private suspend fun extractFrame(): VideoFrame {
        val frameBitmap = withTimeoutOrNull(extractionTimeoutMs) {
            extractorListener?.onFrameExtractionStart(lastFrameIndex, totalFrames)
            try {
                // Both a thrown error and a null or timed-out result become a
                // FrameExtractionException, which the retry loop catches.
                fpsPlayer.getFrameAtTime(lastFrameTimestamp * 1000, frameExtractionOption) // ms to us
            } catch (e: Exception) {
                extractorListener?.onFrameExtractionException("Frame extraction failed at ${lastFrameTimestamp}ms with some cause.", e)
                throw FrameExtractionException("Frame extraction failed!", e)
            }
        } ?: run {
            val message = "Frame extraction failed at ${lastFrameTimestamp}ms: got null or timeout."
            extractorListener?.onFrameExtractionException(message)
            throw FrameExtractionException(message)
        }

        extractorListener?.onFrameExtractedDebug(frameBitmap)

        val bitmapWidth = frameBitmap.width
        val bitmapHeight = frameBitmap.height
        val frame = ImageUtils.convertBitmapToYuv(frameBitmap, bitmapWidth, bitmapHeight)

        extractorListener?.onFrameExtractionEnd(lastFrameIndex, totalFrames)
        val resultFrame = VideoFrame(
            frame = frame,
            width = bitmapWidth,
            height = bitmapHeight,
            imageOrientation = videoOrientation,
            frameIndex = lastFrameIndex,
            frameTimestamp = lastFrameTimestamp
        )
        // Position advances only after a successful conversion, so a failure leaves it in place
        // for the retry.
        moveToNextFramePosition()

        return resultFrame
    }

    private fun moveToNextFramePosition() {
        lastFrameIndex++
        lastFrameTimestamp += oneFrameTimeStep
    }

    override fun close() {
        fpsPlayer.release()
    }

    companion object {
        const val EXTRACTION_TIMEOUT_MS = 3000L
        const val EXTRACTION_FAILURE_MAX_RETRY_DEFAULT = 2
    }
}
