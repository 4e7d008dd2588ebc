package io.gallero.tools.utils.kotlin

import kotlin.reflect.KClass

/**
 * Restricts the maximum length of log tag to 23 characters.
 * This property is deprecated and must not be used.
 */
@Deprecated("Use `KClass<*>.lT` instead", level = DeprecationLevel.ERROR)
val KClass<*>.logTag: String
    get() = java.simpleName.take(23)


/**
 * This is null for anonymous classes and lambdas, which have no simple name.
 */
val KClass<*>.sN: String?
    get() = simpleName

/**
 * This is null for a null receiver, and also for an instance of an anonymous class.
 */
val Any?.sN: String?
    get() = this?.let { it::class.sN }


/**
 * Returns simple name of the [KClass] instance receiver. Returns special logTag if the class is anonymous.
 *
 * The method is suitable when lT is used for logging only. Result of this method is different from
 * receiver class name visible in debugger but it has reduced length - it provides better log readability.
 *
 * Example
 * 1. For `Int` class of 10 returns "Int"
 * 2. For class with some debug logs simpleName is `SomeNameThatMayBeLongForSomeProjects`,
 * so lT is `SomeNameThatMayBeLongFo`.
 * 3. `SomeNamedNestedClass` nested inside `Container`-class will return `SomeNamedNestedClass`
 */
val KClass<*>.lT: String
    get() = sN?.take(23) ?: "anonymous-class-logTag"

/**
 * Returns simple name of [Any] instance receiver class. Returns special tag if the class is anonymous.
 * For receiver `null` returns special logTag.
 *
 * Note: the method is suitable when lT is used for logging only. Never call this method
 * to get classname.
 */
val Any?.lT: String
    get() = this?.let { it::class.lT } ?: "null-object-logTag"
