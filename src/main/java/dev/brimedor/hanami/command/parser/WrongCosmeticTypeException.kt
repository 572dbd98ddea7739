package dev.brimedor.hanami.command.parser

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.cosmetics.CosmeticDefinition

/** Thrown when the resolved cosmetic does not match the type the command expects. */
class WrongCosmeticTypeException(
    val cosmetic: CosmeticDefinition,
    val expected: CosmeticType,
) : IllegalArgumentException("${cosmetic.id} is not a ${expected.id}")
