package dev.brimedor.hanami.command

/**
 * Permission nodes for the command tree.
 */
object Permissions {
    /**
     * Command nodes share the hanami.command prefix. The cosmetic wildcard below is under
     * hanami.cosmetic instead.
     */
    const val MENU = "hanami.command.menu"
    const val EQUIP = "hanami.command.equip"
    const val EQUIP_OTHERS = "hanami.command.equip.others"
    const val PREVIEW = "hanami.command.preview"
    const val EMOTE = "hanami.command.emote"
    const val GIVE = "hanami.command.give"
    const val REVOKE = "hanami.command.revoke"
    const val RELOAD = "hanami.command.reload"

    /** Live renderer metrics. */
    const val DEBUG = "hanami.command.debug"
    const val ADMIN = "hanami.command.admin"
    const val CREATE = "hanami.command.create"

    /** Grants the use of all cosmetics at once. */
    const val ALL_COSMETICS = "hanami.cosmetic.*"
}
