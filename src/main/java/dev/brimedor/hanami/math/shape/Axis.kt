package dev.brimedor.hanami.math.shape

/** A world axis. */
enum class Axis { X, Y, Z }
