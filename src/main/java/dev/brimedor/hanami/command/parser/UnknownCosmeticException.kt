package dev.brimedor.hanami.command.parser

/** Thrown when the registry has no definition for the supplied id. */
class UnknownCosmeticException(val input: String) :
    IllegalArgumentException("Unknown cosmetic: $input")
