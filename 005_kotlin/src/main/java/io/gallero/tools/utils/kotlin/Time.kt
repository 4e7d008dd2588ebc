/*
 * Times code with a monotonic nanosecond clock and formats millisecond durations as text like "1m
 * 2s".
 */
package io.gallero.tools.utils.kotlin

fun currentSyncTimeMillis(): Long {
    // Monotonic, so differences between calls are meaningful but the value itself is not
    // wall-clock time.
    return System.nanoTime() / 1_000_000
}

inline fun measureMillisTime(block: () -> Unit) : Long {
    val initAt = currentSyncTimeMillis()
    block()
    return currentSyncTimeMillis() - initAt
}

/**
 * Returns [millis] formatted as human-readable text:
 * @return String like 0s, 234ms, 10s 100ms, 1m 2s, 3h 2m 1s
 */
fun millisToHumanReadable(millis: Long) : String {
    if (millis == 0L) return "0s"

    val millisLeft = millis % 1000

    val secondsTotal = millis / 1000
    val minutesTotal = secondsTotal / 60

    val hours = minutesTotal / 60

    val minutesOfHour = minutesTotal % 60

    val strParts = mutableListOf<String>()
    if (hours != 0L) strParts.add("${hours}h")

    // Once a larger unit is printed, smaller ones follow even at zero, so 3_600_000 gives "1h 0m
    // 0s".
    if (minutesOfHour != 0L || hours != 0L) {
        strParts.add("${minutesOfHour}m")
    }

    // Seconds
    run {
        if (secondsTotal % 60 != 0L || minutesOfHour != 0L || hours != 0L) {
            strParts.add("${secondsTotal % 60}s")
        }
    }

    // Zero milliseconds are dropped, so 60_000 yields "1m 0s".
    if (millisLeft != 0L) {
        strParts.add("${millisLeft}ms")
    }

    return strParts.joinToString(" ")
}
