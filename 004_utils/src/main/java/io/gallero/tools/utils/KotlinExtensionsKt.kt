@file:JvmName("KotlinExtensionsKt")

package io.gallero.tools.utils

import kotlin.jvm.java
import kotlin.reflect.KClass

/** Simple class name, cut to at most 23 characters */
val KClass<*>.logTag: String
    get() = java.simpleName.take(23)

/**
 * Remainder is -1 for odd negatives, so comparing with zero also holds for negative values.
 */
fun Int.isEven(): Boolean = this % 2 == 0
/**
 * Odd values step down by one, e.g. 7 to 6 and -3 to -4; MIN_VALUE is even, so no overflow.
 */
fun Int.reduceToEven(): Int = if (this.isEven()) this else this - 1

/** in Milliseconds */
fun currentSyncTimeMillis(): Long = System.nanoTime() / 1_000_000L
