/*
 * Defines the closed set of actions a menu button can trigger and turns configured action strings
 * into them. parse normalises the text, handles the one parameterised form (a category prefix plus
 * a type id), then matches fixed names.
 */
package dev.brimedor.hanami.config

import dev.brimedor.hanami.api.cosmetic.CosmeticType

/** Actions a GUI button can be bound to. */
sealed interface MenuAction {
    /**
     * This is the only action that carries data, so it is a data class while the others are
     * singletons.
     */
    data class OpenCategory(val type: CosmeticType) : MenuAction
    data object OpenSettings : MenuAction
    data object OpenMain : MenuAction
    data object Close : MenuAction
    data object PreviousPage : MenuAction
    data object NextPage : MenuAction
    data object UnequipCategory : MenuAction
    data object ToggleShowOthers : MenuAction
    data object CycleDensity : MenuAction
    data object Confirm : MenuAction
    data object Cancel : MenuAction
    data object None : MenuAction

    companion object {
        /**
         * These are the spellings parse accepts. "<type>" marks where a type id goes, and the
         * "back" alias that parse also takes is not listed.
         */
        val NAMES: List<String> = listOf(
            "open-category:<type>",
            "open-settings",
            "open-main",
            "close",
            "previous-page",
            "next-page",
            "unequip-category",
            "toggle-show-others",
            "cycle-density",
            "confirm",
            "cancel",
            "none",
        )

        /** Parses an action name case-insensitively; returns null for unknown names or category types. */
        fun parse(raw: String): MenuAction? {
            // Trimming and lowercasing let " Close " or "CLOSE" match, and they also lowercase the
            // category id before lookup.
            val key = raw.trim().lowercase()
            if (key.startsWith("open-category:")) {
                // For "open-category:hats", "hats" is passed to byId. An unknown id returns null
                // here rather than falling through to the name match.
                return CosmeticType.byId(key.substringAfter(':'))?.let(::OpenCategory)
            }
            return when (key) {
                "open-settings" -> OpenSettings
                "back", "open-main" -> OpenMain
                "close" -> Close
                "previous-page" -> PreviousPage
                "next-page" -> NextPage
                "unequip-category" -> UnequipCategory
                "toggle-show-others" -> ToggleShowOthers
                "cycle-density" -> CycleDensity
                "confirm" -> Confirm
                "cancel" -> Cancel
                "none" -> None
                else -> null
            }
        }
    }
}
