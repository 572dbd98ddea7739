/*
 * Keeps core.economy pointed at the services manager's current Vault Economy provider, wrapped in
 * an adapter, or at null when there is none. enable must run first because it sets the lateinit
 * core that refresh and disable read. It then registers this object as a listener, so any later
 * Economy registration or unregistration triggers another refresh. disable removes the listener
 * and clears the economy.
 */
package dev.brimedor.hanami.hook

import dev.brimedor.hanami.core.HanamiCore
import dev.brimedor.hanami.core.unlock.EconomyProvider
import net.milkbowl.vault.economy.Economy
import org.bukkit.OfflinePlayer
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.server.ServiceRegisterEvent
import org.bukkit.event.server.ServiceUnregisterEvent

/**
 * Bridges Hanami to the server's Vault [Economy]. The economy may register
 * after Hanami, so registrations are handled live.
 */
class VaultHook : Hook, Listener {

    override val plugins = listOf("Vault")

    private lateinit var core: HanamiCore

    override fun enable(core: HanamiCore): String {
        this.core = core
        core.plugin.server.pluginManager.registerEvents(this, core.plugin)
        // This first refresh picks up an economy that registered before this hook did; the
        // listener handles any later changes.
        refresh()
        return "Vault (" + (core.economy?.name ?: "waiting for an economy plugin") + ")"
    }

    override fun disable() {
        HandlerList.unregisterAll(this)
        // Clears the economy so core does not keep a provider that this hook has stopped tracking.
        core.economy = null
    }

    @EventHandler
    fun onRegister(event: ServiceRegisterEvent) {
        if (event.provider.service == Economy::class.java) refresh()
    }

    @EventHandler
    fun onUnregister(event: ServiceUnregisterEvent) {
        // Refreshing here replaces a removed economy with whatever registration is still reported,
        // or with null if none is.
        if (event.provider.service == Economy::class.java) refresh()
    }

    /**
     * getRegistration returns the highest-priority registration, or null, in which case
     * core.economy also becomes null.
     */
    private fun refresh() {
        core.economy = core.plugin.server.servicesManager
            .getRegistration(Economy::class.java)
            ?.provider
            ?.let(::VaultEconomy)
    }

    /** Adapts Vault's [Economy] to Hanami's [EconomyProvider]. */
    private class VaultEconomy(private val economy: Economy) : EconomyProvider {
        override val name: String
            get() = economy.name

        override fun balance(player: OfflinePlayer): Double = economy.getBalance(player)

        override fun withdraw(player: OfflinePlayer, amount: Double): String? {
            val response = economy.withdrawPlayer(player, amount)
            // Returns null on success, and otherwise Vault's error message, or "unknown error"
            // when Vault gives none.
            return if (response.transactionSuccess()) null else (response.errorMessage ?: "unknown error")
        }

        override fun format(amount: Double): String = economy.format(amount)
    }
}
