/*
 * Case helpers: capitalize and decapitalize change only the first character and return empty
 * strings unchanged, while the infix i-functions compare text ignoring case.
 */
package io.gallero.tools.utils.kotlin

fun String.capitalize(): String {
    return if (isNotEmpty()) {
        val c = get(0)
        (if (c.isLowerCase()) c.titlecase() else c.toString()) + substring(1)
    } else this
}

fun String.decapitalize(): String {
    return if (isNotEmpty()) {
        val c = get(0)
        (if (c.isUpperCase()) c.toString().lowercase() else c.toString()) + substring(1)
    } else this
}

infix fun CharSequence.iContains(other: CharSequence) : Boolean {
    return this.contains(other, ignoreCase = true)
}

infix fun CharSequence.iEndsWith(suffix: CharSequence): Boolean {
    return this.endsWith(suffix, ignoreCase = true)
}

/**
 * Two nulls count as equal, and null against any string gives false.
 */
infix fun String?.iEquals(other: String?): Boolean {
    return this.equals(other, ignoreCase = true)
}
