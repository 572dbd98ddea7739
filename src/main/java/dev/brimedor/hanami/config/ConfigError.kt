package dev.brimedor.hanami.config

/**
 * One validation finding, either a [Severity.ERROR] or a
 * [Severity.WARNING].
 */
data class ConfigError(
    val file: String,
    val path: String,
    val message: String,
    val severity: Severity = Severity.ERROR,
) {
    enum class Severity { WARNING, ERROR }

    /**
     * A WARNING yields false here, so only ERROR findings count as errors.
     */
    val isError: Boolean get() = severity == Severity.ERROR

    /** "file → path: message", or "file: message" when [path] is empty. */
    override fun toString(): String =
        if (path.isEmpty()) "$file: $message" else "$file → $path: $message"
}

/**
 * The warnings of a valid [ValidationResult], or the errors of an
 * invalid one.
 */
val ValidationResult<*>.problems: List<ConfigError>
    get() = when (this) {
        is ValidationResult.Valid -> warnings
        is ValidationResult.Invalid -> errors
    }
