/*
 * Steps through a video file at a fixed interval derived from fps, pulling one frame per call from
 * a MediaMetadataRetriever and returning it as YUV bytes with size, rotation, timestamp and index.
 * Init reads duration and rotation once and computes the frame count; callers then alternate
 * hasMoreFrames and nextFrame, and call close to release the retriever. Each extraction runs under
 * a timeout, and counted failures stop iteration at the retry limit. The optional listener is told
 * of init, each extraction, failures and the end of frames.
 */
package io.gallero.tools.mediafpsplayer

import android.media.MediaMetadataRetriever

import io.gallero.tools.utils.ImageUtils

import java.io.File

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class VideoProcessorV2(
    input: File,
    fps: Int,
    @FrameExtractionOption private val frameExtractionOption: Int = MediaMetadataRetriever.OPTION_NEXT_SYNC,
    private val extractorListener: FrameExtractorListener? = null,
    private val extractionTimeoutMs: Long = EXTRACTION_TIMEOUT_MS,
    private val extractionFailureMaxRetry: Int = EXTRACTION_FAILURE_MAX_RETRY_DEFAULT,
) : VideoProcessor {

    private val fpsPlayer = MediaMetadataRetriever()
    private var videoDuration = 0L // duration in milliseconds

    /**
     * Whole milliseconds between frames, truncated: fps 30 gives 1000/30 = 33.3, stored as 33.
     */
    private val oneFrameTimeStep = (1000.0 / fps).toLong()
    private val totalFrames: Int
    private val videoOrientation: Int

    private var lastFrameIndex = 0 // index of the next frame to extract (0, 1, 2, ...)
    private var lastFrameTimestamp = 0L // timestamp of the next frame to extract
    /**
     * Counts every failed or timed-out extraction and is never reset, so the limit applies to the
     * whole video, not to consecutive failures.
     */
    private var frameExtractFailureCount = 0

    companion object {
        const val EXTRACTION_TIMEOUT_MS = 3000L
        const val EXTRACTION_FAILURE_MAX_RETRY_DEFAULT = 2
    }

    init {
        try {
            fpsPlayer.setDataSource(input.path)
        } catch (e: Exception) {
            // The instance never finishes constructing, so close cannot run; release here or the
            // retriever leaks.
            fpsPlayer.release()
            throw e
        }
        videoDuration = fpsPlayer.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLong()
            ?.toDuration(DurationUnit.MILLISECONDS)
            ?.inWholeMilliseconds
            ?: run {
                fpsPlayer.release()
                throw IllegalStateException("Could not retrieve video duration")
            }
        // Frames sit at 0, step, 2*step and so on up to the duration inclusive: 1000 ms at a 33 ms
        // step gives 30 + 1 = 31 frames, the last at 990 ms.
        totalFrames = (videoDuration / oneFrameTimeStep).toInt() + 1
        videoOrientation = fpsPlayer
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            ?.toInt() ?: 0
        extractorListener?.onFrameExtractorInit(
            filePath = input.absolutePath,
            totalDuration = videoDuration,
            oneFrameTimeStep = oneFrameTimeStep,
            totalFrames = totalFrames,
            videoOrientation = videoOrientation
        )
    }

    override val hasMoreFrames: Boolean
        get() {
            val res = lastFrameIndex < totalFrames
                    && frameExtractFailureCount < extractionFailureMaxRetry
            // Every false read notifies the listener again, including the check inside nextFrame;
            // the failure reason wins.
            if (!res) {
                extractorListener?.onNoMoreFrames(
                    if (frameExtractFailureCount >= extractionFailureMaxRetry) {
                        "No more frames to extract: too many errors " +
                                "(failed $frameExtractFailureCount/$extractionFailureMaxRetry times)!"
                    } else {
                        "No more frames to extract: video ended " +
                                "(lastFrameTimestamp=$lastFrameTimestamp, " +
                                "totalDuration=$videoDuration, " +
                                "lastFrameIndex=$lastFrameIndex, " +
                                "totalFrames=$totalFrames)."
                    }
                )
            }
            return res
        }

    override fun nextFrame(): VideoFrame {
        if (hasMoreFrames) {
            // Blocks the calling thread until extraction finishes, fails or times out.
            return runBlocking {
                extractFrame()
            }
        }
        throw IllegalStateException("Video is ended. Check if more frames are available before calling for the next frame!")
    }

    private suspend fun extractFrame(): VideoFrame {
        val frameBitmap = withTimeoutOrNull(extractionTimeoutMs) {
            extractorListener?.onFrameExtractionStart(lastFrameIndex, totalFrames)
            try {
                // Milliseconds times 1000 gives microseconds, e.g. 990 ms asks for 990000 us; the
                // option picks which nearby frame is returned.
                fpsPlayer.getFrameAtTime(lastFrameTimestamp * 1000, frameExtractionOption) // ms to us
            } catch (ex: Exception) {
                frameExtractFailureCount++
                extractorListener?.onFrameExtractionException(
                    message = "Frame extraction failed with cause.",
                    cause = ex
                )
                throw FrameExtractionException("Frame extraction failed!", ex)
            }
        }
        // Null means either the timeout expired or the retriever returned no bitmap; both count as
        // a failure.
        if (frameBitmap == null) {
            frameExtractFailureCount++
            extractorListener?.onFrameExtractionException(
                message = "Frame extraction failed: got null or timeout."
            )
            throw FrameExtractionException("Frame extraction failed: got null or timeout.")
        }

        extractorListener?.onFrameExtractedDebug(frameBitmap)
        val frameWidth = frameBitmap.width
        val frameHeight = frameBitmap.height
        val nv21Data = ImageUtils.convertBitmapToYuv(frameBitmap, frameWidth, frameHeight)
        extractorListener?.onFrameExtractionEnd(lastFrameIndex, totalFrames)

        val resultFrame = VideoFrame(
            frame = nv21Data,
            width = frameWidth,
            height = frameHeight,
            imageOrientation = videoOrientation,
            frameTimestamp = lastFrameTimestamp,
            frameIndex = lastFrameIndex,
        )

        // Advance only after success, so a failed call leaves the next one retrying the same
        // timestamp; index n always sits at n * oneFrameTimeStep.
        ++lastFrameIndex
        lastFrameTimestamp += oneFrameTimeStep
        return resultFrame
    }

    override fun close() {
        fpsPlayer.release()
    }

}
