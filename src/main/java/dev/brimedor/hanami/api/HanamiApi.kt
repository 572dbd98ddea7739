package dev.brimedor.hanami.api

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.api.cosmetic.CosmeticView
import dev.brimedor.hanami.api.player.HanamiProfile
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * The public Hanami API.
 *
 * It is looked up through Bukkit's services manager and can be fetched from
 * anywhere without touching Hanami internals:
 *
 * ```
 * val api = HanamiApi.get() ?: return
 * val hat = api.cosmetic(CosmeticId("standard:witch_hat")) ?: return
 * api.equip(player, hat)
 * ```
 */
interface HanamiApi {

    /** All registered cosmetics. */
    fun cosmetics(): List<CosmeticView>

    /** All cosmetics of one type. */
    fun cosmetics(type: CosmeticType): List<CosmeticView>

    /** A cosmetic by id, or null. */
    fun cosmetic(id: CosmeticId): CosmeticView?

    /** [player]'s profile, or null. */
    fun profile(player: Player): HanamiProfile?

    /** Whether [cosmetic] is unlocked for [player]. */
    fun isUnlocked(player: Player, cosmetic: CosmeticView): Boolean

    /**
     * Equips [cosmetic] for [player], returning whether it worked.
     *
     * Pass [bypassLock] to push a change through a locked outfit anyway.
     */
    fun equip(player: Player, cosmetic: CosmeticView, bypassLock: Boolean = false): Boolean

    /** Removes whatever [type] cosmetic [player] is wearing. */
    fun unequip(player: Player, type: CosmeticType): Boolean

    /** Shows [cosmetic] on [player] as a preview lasting [seconds]. */
    fun preview(player: Player, cosmetic: CosmeticView, seconds: Int = 5)

    companion object {
        /** The live [HanamiApi], or null if none is registered. */
        @JvmStatic
        fun get(): HanamiApi? = Bukkit.getServicesManager().load(HanamiApi::class.java)
    }
}
