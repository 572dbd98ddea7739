package dev.brimedor.hanami.config

/**
 * The aggregated outcome of validating a config file: either a usable
 * [Valid] result (possibly carrying non-fatal [ValidationResult.Valid.warnings]) or an
 * [Invalid] catalogue of every problem found.
 */
sealed interface ValidationResult<out T> {

    data class Valid<T>(
        val value: T,
        val warnings: List<ConfigError> = emptyList(),
    ) : ValidationResult<T>

    data class Invalid(val errors: List<ConfigError>) : ValidationResult<Nothing>

    /**
     * of evaluates value only when no problem is an error, so its builder never runs on broken
     * input; warnings stay attached to Valid.
     */
    companion object {
        /** Builds a result, promoting it to [Invalid] if any [problems] are errors. */
        inline fun <T> of(problems: List<ConfigError>, value: () -> T): ValidationResult<T> =
            if (problems.any(ConfigError::isError)) Invalid(problems) else Valid(value(), problems)
    }
}
