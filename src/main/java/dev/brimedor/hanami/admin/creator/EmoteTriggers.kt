package dev.brimedor.hanami.admin.creator

/** Which emote triggers a creation is bound to. */
enum class EmoteTriggers(val label: String, val ids: List<String>) {
    /**
     * BOTH carries both trigger ids, kill first.
     */
    BOTH("Kill and /hanami emote", listOf("kill", "command")),
    KILL("Kill only", listOf("kill")),
    COMMAND("/hanami emote only", listOf("command")),
}
