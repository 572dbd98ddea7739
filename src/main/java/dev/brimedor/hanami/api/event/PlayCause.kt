package dev.brimedor.hanami.api.event

/** What caused a cosmetic effect to fire. */
enum class PlayCause { KILL, COMMAND, PREVIEW }
