package io.gallero.tools.utils.kotlin

/**
 * Runs passed [block] if collection has items. The block is passed collection itself like [also].
 * Returns not null value if [block] was called, and null otherwise. Return object the same as receiver of the function.
 */
fun <T> Collection<T>.takeIfNotEmpty(block: (Collection<T>) -> Unit) =
    takeIf { isNotEmpty() }?.also(block)
