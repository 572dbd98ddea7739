package dev.brimedor.hanami.admin.creator

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets.UTF_8
import java.time.LocalDate
import org.bukkit.configuration.file.YamlConfiguration

/**
 * Saves an in-game creation back into `cosmetics.yml`, item-file style:
 * **append, never rewrite**. Only the single top-level `cosmetics:` map may be
 * present; anything else is someone's deliberate structure and gets a refusal
 * rather than a reformat.
 *
 * The new entry is serialised with a [YamlConfiguration], then appended as raw
 * text. That keeps every existing comment, blank line and hand-made alignment
 * in the file untouched. The appended entry gets a short comment naming who
 * created it and when.
 */
class CosmeticFileWriter(private val dataFolder: File) {

    sealed interface Result {
        data object Saved : Result
        data class Failed(val reason: String) : Result
    }

    fun append(draft: CosmeticDraft, author: String): Result {
        val file = File(dataFolder, "cosmetics.yml")

        val existing = try {
            YamlConfiguration().apply { if (file.exists()) load(file) }  // a missing file yields an empty config
        } catch (e: Exception) {
            // Only the first line of the parser's message is kept, to keep the reply to a single
            // line.
            return Result.Failed("cosmetics.yml can't be read (${e.message?.lineSequence()?.firstOrNull()}); fix it first")
        }

        val topLevel = existing.getKeys(false)
        // A missing or empty file has no keys and passes this check.
        if (topLevel.any { it != "cosmetics" }) {
            return Result.Failed("cosmetics.yml has top-level keys other than `cosmetics:`; add the entry by hand")
        }
        if (existing.contains("cosmetics.${draft.id}")) {
            return Result.Failed("a cosmetic called ${draft.id} already exists")
        }

        val fragment = YamlConfiguration().apply {
            // Serialised at the root, then every line is indented two spaces below to sit under
            // `cosmetics:`.
            createSection(draft.id, draft.toYaml())
        }.saveToString()

        return try {
            val current = if (file.exists()) file.readText(UTF_8) else ""
            val block = buildString {
                // Finish any unterminated last line, then add one blank line before the new entry.
                if (current.isNotEmpty() && !current.endsWith("\n")) append('\n')
                append('\n')
                // The header is written only when no line starts with `cosmetics:`, as for a
                // missing or empty file.
                if (!ROOT_KEY.containsMatchIn(current)) append("cosmetics:\n")
                append("  # Created in-game by $author on ${LocalDate.now()}\n")
                fragment.lineSequence()
                    .filter { it.isNotEmpty() }
                    .forEach { append("  ").append(it).append('\n') }
            }
            file.appendText(block, UTF_8)
            Result.Saved
        } catch (e: IOException) {
            Result.Failed("could not write cosmetics.yml: ${e.message}")
        }
    }

    private companion object {
        val ROOT_KEY = Regex("(?m)^cosmetics:")
    }
}
