package dev.brimedor.hanami.command.parser

/** Thrown when the supplied string is not a known [CosmeticType] id. */
class UnknownTypeException(val input: String) :
    IllegalArgumentException("Unknown cosmetic type: $input")
