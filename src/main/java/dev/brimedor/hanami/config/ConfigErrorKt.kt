@file:JvmName("ConfigErrorKt")

package dev.brimedor.hanami.config

/**
 * The warnings of a valid [ValidationResult], or the errors of an
 * invalid one.
 */
val ValidationResult<*>.problems: List<ConfigError>
    get() = when (this) {
        is ValidationResult.Valid -> warnings
        is ValidationResult.Invalid -> errors
    }
