package dev.brimedor.hanami.api.event

/** How a player came to own a cosmetic. */
enum class UnlockSource { PURCHASE, ADMIN, API }
