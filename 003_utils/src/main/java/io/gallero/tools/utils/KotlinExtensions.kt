/*
 * Provides small helpers: a log tag from a class name, rounding down to an even number,
 * elapsed-time measurement on a monotonic clock, and formatting milliseconds as readable text.
 */
package io.gallero.tools.utils

import kotlin.reflect.KClass

// Simple class name, cut to 23 characters
val KClass<*>.logTag: String
    get() = this.java.simpleName.take(23)


fun Int.isEven(): Boolean {
    return this % 2 == 0
}

/**
 * Odd values step down by one, so 7 gives 6 and -3 gives -4.
 */
fun Int.reduceToEven(): Int {
    return if (isEven()) this else this - 1
}


/**
 * Based on nanoTime, so only differences between two readings are meaningful.
 */
fun currentSyncTimeMillis() = System.nanoTime() / 1_000_000L

inline fun measureMillisTime(block: () -> Unit): Long {
    val startTime = currentSyncTimeMillis()
    block()
    return currentSyncTimeMillis() - startTime
}

fun millisToHumanReadable(millis: Long): String {
    if (millis == 0L) return "0s"

    val millisLeft = millis % 1000
    val secondsTotal = millis / 1000

    val minutesTotal = secondsTotal / 60
    val hours = minutesTotal / 60
    val minutesOfHour = minutesTotal % 60

    val strParts = arrayListOf<String>()

    if (hours != 0L) {
        strParts += "${hours}h"
    }
    if (minutesOfHour != 0L || hours != 0L) {
        strParts += "${minutesOfHour}m"
    }
    // Seconds appear whenever a larger unit does, so 3600500 gives "1h 0m 0s 500ms", while 500
    // gives "500ms".
    if ((secondsTotal % 60) != 0L || minutesOfHour != 0L || hours != 0L) {
        strParts += "${(secondsTotal % 60)}s"
    }
    if (millisLeft != 0L) strParts += "${millisLeft}ms"
    return strParts.joinToString(" ")
}
