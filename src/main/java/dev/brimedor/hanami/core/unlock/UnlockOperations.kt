package dev.brimedor.hanami.core.unlock

import dev.brimedor.hanami.api.event.CosmeticUnlockEvent
import dev.brimedor.hanami.api.event.UnlockSource
import dev.brimedor.hanami.core.profile.ProfileService
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import java.util.concurrent.CompletableFuture

/**
 * Buys, grants and revokes cosmetic unlocks.
 *
 * A purchase needs the player's loaded profile. Grants and revokes also reach players whose
 * profile isn't loaded: those are written through the [ProfileService] repository off the main
 * thread, and the returned futures complete back on the server thread.
 */
class UnlockOperations(
    private val plugin: Plugin,
    private val profiles: ProfileService,
    private val unlocks: UnlockService,
    private val economy: () -> EconomyProvider?,
) {
    /**
     * Buys [cosmetic] for [player].
     *
     * The unlock is only granted once the withdrawal succeeds.
     */
    fun purchase(player: Player, cosmetic: CosmeticDefinition): PurchaseResult {
        val profile = profiles.get(player) ?: return PurchaseResult.ProfileLoading
        if (unlocks.isUnlocked(player, cosmetic, profile)) return PurchaseResult.AlreadyOwned

        val price = cosmetic.unlock.price ?: return PurchaseResult.NotForSale
        val provider = economy() ?: return PurchaseResult.NoEconomy
        val balance = provider.balance(player)
        if (balance < price) return PurchaseResult.InsufficientFunds(price, balance)

        // The event fires only after the balance check, so listeners never see a purchase the
        // player cannot afford, and cancelling it leaves the balance untouched.
        val event = CosmeticUnlockEvent(player, cosmetic, UnlockSource.PURCHASE)
        plugin.server.pluginManager.callEvent(event)
        if (event.isCancelled) return PurchaseResult.Cancelled

        // withdraw returns null on success, and only then is the unlock written; any other value
        // is reported as the failure.
        return when (val failure = provider.withdraw(player, price)) {
            null -> {
                profile.unlock(cosmetic.id)
                profiles.saveAsync(profile)
                PurchaseResult.Success(price)
            }
            else -> PurchaseResult.Failed(failure)
        }
    }

    /** Grants [cosmetic] to [target], loaded or not. Completes on the server thread. */
    fun grant(target: OfflinePlayer, cosmetic: CosmeticDefinition): CompletableFuture<GrantResult> {
        val event = CosmeticUnlockEvent(target, cosmetic, UnlockSource.ADMIN)
        plugin.server.pluginManager.callEvent(event)
        if (event.isCancelled) return CompletableFuture.completedFuture(GrantResult.Cancelled)

        // A loaded profile is changed in memory and saved, instead of being written through the
        // repository.
        profiles.get(target.uniqueId)?.let { profile ->
            val added = profile.unlock(cosmetic.id)
            profiles.saveAsync(profile)
            return CompletableFuture.completedFuture(if (added) GrantResult.Granted else GrantResult.AlreadyOwned)
        }

        // Read on the server thread, so the background task only captures the plain value.
        val id = cosmetic.id.value
        // Errors from the load or the write become GrantResult.Failed, not an exceptional future.
        return onMainThread(profiles.submit {
            // A player with no stored profile counts as not owning it, so the unlock is added.
            if (profiles.repository().load(target.uniqueId)?.let { id in it.unlocked } == true) {
                GrantResult.AlreadyOwned
            } else {
                profiles.repository().addUnlock(target.uniqueId, id)
                GrantResult.Granted
            }
        }.exceptionally { GrantResult.Failed(it) })
    }

    /** Revokes [cosmetic] from [target], loaded or not. Completes on the server thread. */
    fun revoke(target: OfflinePlayer, cosmetic: CosmeticDefinition): CompletableFuture<RevokeResult> {
        profiles.get(target.uniqueId)?.let { profile ->
            val removed = profile.revoke(cosmetic.id)
            // Unequip only when an online player has lost access entirely.
            if (profile.equippedId(cosmetic.type) == cosmetic.id &&
                target is Player &&
                !unlocks.isUnlocked(target, cosmetic, profile)) {
                profile.unequip(cosmetic.type)
            }
            profiles.saveAsync(profile)
            // The equip check above runs even when the profile never held the unlock.
            return CompletableFuture.completedFuture(if (removed) RevokeResult.Revoked else RevokeResult.NotGranted)
        }
        return onMainThread(profiles.submit {
            if (profiles.repository().removeUnlock(target.uniqueId, cosmetic.id.value)) {
                RevokeResult.Revoked
            } else {
                RevokeResult.NotGranted
            }
        }.exceptionally { RevokeResult.Failed(it) })
    }

    /** Returns a future that completes with the same outcome, on the server thread. */
    private fun <T> onMainThread(source: CompletableFuture<T>): CompletableFuture<T> {
        val result = CompletableFuture<T>()
        // whenComplete runs on whichever thread finished the source. The scheduled task moves
        // completion to the server thread, so callers' callbacks run there.
        source.whenComplete { value, error ->
            plugin.server.scheduler.runTask(plugin, Runnable {
                if (error != null) {
                    result.completeExceptionally(error)
                } else {
                    result.complete(value)
                }
            })
        }
        return result
    }
}
