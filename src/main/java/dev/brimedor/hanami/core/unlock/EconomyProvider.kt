/*
 * Abstracts an economy backend that reads a player's balance, withdraws money and formats amounts
 * for display.
 */
package dev.brimedor.hanami.core.unlock

import org.bukkit.OfflinePlayer

interface EconomyProvider {
    val name: String
    fun balance(player: OfflinePlayer): Double
    fun withdraw(player: OfflinePlayer, amount: Double): String?
    fun format(amount: Double): String
}
