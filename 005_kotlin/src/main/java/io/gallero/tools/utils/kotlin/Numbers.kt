/*
 * Integer parity helpers; reduceToEven steps odd values down by one.
 */
package io.gallero.tools.utils.kotlin

fun Int.isEven(): Boolean = this % 2 == 0

fun Int.reduceToEven(): Int = if (isEven()) this else this - 1
