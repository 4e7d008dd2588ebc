package io.gallero.tools.mediafpsplayer

/**
 * Class to hold frame extracted from video dataSource.
 *
 * @property imageOrientation frame orientation to be rotated, taken from the video metadata.
 */
data class VideoFrame(
    val frame: ByteArray,
    val width: Int,
    val height: Int,
    val imageOrientation: Int,
    val frameIndex: Int,
    val frameTimestamp: Long
) {
    // Only the frame size, dimensions and orientation take part in equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The class check above guarantees this cast succeeds.
        other as VideoFrame

        // Only array lengths are compared, not contents, so two frames with different pixels but
        // equal size compare equal.
        if (frame.size != other.frame.size) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (imageOrientation != other.imageOrientation) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same fields equals compares, so equal frames always share a hash code.
        var result = frame.size.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + imageOrientation
        return result
    }
}
