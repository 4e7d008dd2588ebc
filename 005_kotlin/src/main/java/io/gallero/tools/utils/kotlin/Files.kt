package io.gallero.tools.utils.kotlin

import java.io.File

/**
 * Checks if receiver file exists returns receiver. Otherwise, creates a new one
 * and returns it.
 */
fun File.ensureFile(): File {
    if (exists().not()) {
        // Missing parent directories are created first because createNewFile throws IOException
        // when the parent directory does not exist.
        parentFile?.mkdirs()
        createNewFile()
    }
    return this
}

/**
 * Checks if receiver file exists. If file exists, deletes it. Otherwise
 * creates non-existent parent directories. Returns receiver file
 */
fun File.ensureNewFile(): File {
    if (exists()) delete()
    else parentFile?.mkdirs()
    createNewFile()
    return this
}

/**
 * Checks if receiver directory exists and creates it
 * works the same as [mkdirs]
 */
fun File.ensureDir(): File {
    if (exists().not()) {
        mkdirs()
    }

    return this
}


/**
 * Checks if receiver directory exists and creates it
 * works the same as [ensureDir] but recreates receiver folder
 * instead of creating it
 */
fun File.ensureNewDir(): File {
    // The existing directory and all of its contents are removed, so the result is always an empty
    // directory.
    if (exists()) {
        deleteRecursively()
    }
    mkdirs()
    return this
}
