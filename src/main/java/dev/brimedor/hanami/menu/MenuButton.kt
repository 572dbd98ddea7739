package dev.brimedor.hanami.menu

import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack

/** A slot's icon and its click callback (called with the click type). */
class MenuButton(
    val icon: ItemStack,
    val onClick: (ClickType) -> Unit = {},
)
