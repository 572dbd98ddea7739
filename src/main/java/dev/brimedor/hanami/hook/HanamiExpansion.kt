package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore
import me.clip.placeholderapi.expansion.PlaceholderExpansion
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import org.bukkit.OfflinePlayer

/**
 * The PlaceholderAPI expansion bridging Hanami data into placeholders, letting
 * other plugins (scoreboards, chat formats, ...) display a player's cosmetics.
 * Values resolve from the player's [PlayerProfile].
 *
 * Supported placeholders:
 * - `%hanami_<type>%` - display name of the equipped cosmetic (e.g. `%hanami_wings%`)
 * - `%hanami_<type>_id%` - raw equipped cosmetic id (e.g. `%hanami_wings_id%`)
 * - `%hanami_unlocked_count%` - how many cosmetics the player has unlocked
 * - `%hanami_unlocked_count_<type>%` - how many cosmetics of one [CosmeticType] the player has unlocked
 * - `%hanami_total_count%` - how many cosmetics exist in the registry
 * - `%hanami_density%` - current density preference
 * - `%hanami_show_others%` - whether other players' cosmetics are shown (`true`/`false`)
 */
class HanamiExpansion(private val core: HanamiCore) : PlaceholderExpansion() {

    override fun getIdentifier(): String = "hanami"

    override fun getAuthor(): String = "plugin-author"

    override fun getVersion(): String = core.plugin.description.version

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    override fun persist(): Boolean = true

    override fun onRequest(player: OfflinePlayer?, params: String): String? {
        // Params are lowercased before every comparison, so `%hanami_Total_Count%` resolves the
        // same as `%hanami_total_count%`.
        val key = params.lowercase()

        // Answered before the player checks, so it also works with no player or an offline one.
        if (key == "total_count") {
            return core.registry.size.toString()
        }

        // Empty string instead of null, so PlaceholderAPI shows nothing rather than leaving the
        // raw placeholder.
        if (player == null) return ""
        val online = player.player ?: return ""
        val profile = core.profiles.get(online) ?: return ""

        // A bare cosmetic type resolves to the display name of its equipped cosmetic.
        CosmeticType.byId(key)?.let { type ->
            val id = profile.equippedId(type) ?: return NONE
            // An equipped id missing from the registry also shows NONE.
            return core.registry[id]?.plainName ?: NONE
        }

        // `<type>_id` resolves to the raw equipped item key (empty when nothing is equipped).
        if (key.endsWith("_id")) {
            // Bare types are matched first, so a type id ending in "_id" is never read as this
            // form.
            CosmeticType.byId(key.removeSuffix("_id"))?.let { type ->
                return profile.equippedId(type)?.value ?: ""
            }
        }

        if (key == "unlocked_count") {
            return core.registry.all.count { core.unlocks.isUnlocked(online, it, profile) }.toString()
        }

        if (key.startsWith("unlocked_count_")) {
            // An unknown type returns null, which leaves the placeholder unresolved.
            val type = CosmeticType.byId(key.removePrefix("unlocked_count_")) ?: return null
            return core.registry.ofType(type)
                .count { core.unlocks.isUnlocked(online, it, profile) }
                .toString()
        }

        return when (key) {
            "density" -> profile.density.id
            "show_others" -> profile.showOthers.toString()
            else -> null
        }
    }

    private companion object {
        const val NONE = "None"
    }
}
