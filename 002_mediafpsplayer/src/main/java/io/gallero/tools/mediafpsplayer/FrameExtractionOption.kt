/*
 * Source-only marker annotation for value parameters that take a frame-extraction option.
 */
package io.gallero.tools.mediafpsplayer

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class FrameExtractionOption
