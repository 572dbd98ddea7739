package dev.brimedor.hanami.config

/** The render-pipeline settings. */
data class RenderSettings(
    val updateInterval: Int,
    val viewDistance: Double,
    val perPlayerBudget: Int,
    val globalBudget: Int,
    val asyncCompute: Boolean,
)
