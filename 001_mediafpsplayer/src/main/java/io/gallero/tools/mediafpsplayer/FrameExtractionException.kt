package io.gallero.tools.mediafpsplayer

/**
 * Exception thrown if video frame encounters some error.
 *
 * @param message more details on the exception.
 * @param cause original exception that caused this error.
 */
class FrameExtractionException(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause) {
    /**
     * A message or a cause must be given, so an instance always carries some detail; passing
     * neither throws IllegalArgumentException.
     */
    init {
        if (message == null && cause == null)
            throw IllegalArgumentException("Both message and cause are null - give at least something!")
    }
}
