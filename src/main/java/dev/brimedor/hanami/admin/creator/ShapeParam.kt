package dev.brimedor.hanami.admin.creator

/** Inputs a shape family can take. */
enum class ShapeParam { SIZE, POINTS, HEIGHT, TURNS, STRANDS, TEXT }
