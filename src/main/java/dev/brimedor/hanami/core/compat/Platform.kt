package dev.brimedor.hanami.core.compat

/**
 * The Minecraft server platform this plugin is running on. Paper-only behaviour is kept behind a
 * [PlatformAdapter].
 */
sealed class Platform(val displayName: String) {
    data object Paper : Platform("Paper")
    data object Spigot : Platform("Spigot")

    companion object {
        /**
         * Paper-only classes. Their presence means the running server is Paper.
         */
        private val PAPER_MARKERS = listOf(
            "io.papermc.paper.ServerBuildInfo",
            "com.destroystokyo.paper.PaperConfig",
            "io.papermc.paper.configuration.Configuration",
        )

        /**
         * Detects the platform by looking up the Paper marker classes by name, without
         * initialising them.
         */
        fun detect(): Platform =
            if (PAPER_MARKERS.any(Companion::classExists)) Paper else Spigot

        private fun classExists(name: String): Boolean = try {
            // Passing false skips static initialisers, so this only checks whether the class is
            // present. Each marker is tried in order until one is found.
            Class.forName(name, false, Platform::class.java.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            // Absence of every marker means Spigot; no other platform is ever returned.
            false
        } catch (e: LinkageError) {
            // The marker class could not be linked; treat it as "not Paper" rather than crashing.
            false
        }
    }
}
