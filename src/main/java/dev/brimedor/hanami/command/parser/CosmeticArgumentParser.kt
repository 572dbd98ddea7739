/*
 * Parses one command token into a cosmetic definition from the registry and offers registry ids as
 * tab completions. The registry is supplied as a function and called on each parse or suggestion,
 * so both always use whatever registry it returns at that moment. Parsing and suggestions share
 * expectedType, which reads another, already-parsed argument from the command context by name. If
 * that argument has not been parsed before this one, no type check or filter applies.
 */
package dev.brimedor.hanami.command.parser

import dev.brimedor.hanami.api.cosmetic.CosmeticId
import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.cosmetics.CosmeticDefinition
import dev.brimedor.hanami.cosmetics.CosmeticRegistry
import dev.brimedor.hanami.libs.cloud.context.CommandContext
import dev.brimedor.hanami.libs.cloud.context.CommandInput
import dev.brimedor.hanami.libs.cloud.parser.ArgumentParseResult
import dev.brimedor.hanami.libs.cloud.parser.ArgumentParser
import dev.brimedor.hanami.libs.cloud.parser.ParserDescriptor
import dev.brimedor.hanami.libs.cloud.suggestion.BlockingSuggestionProvider
import org.bukkit.command.CommandSender

/**
 * Resolves a typed key to a [CosmeticDefinition], optionally enforcing
 * the type supplied via [typeArgument]. Unknown input fails the parse;
 * tab-complete suggests every registered id, filtered by type when one
 * is bound.
 */
class CosmeticArgumentParser(
    private val registry: () -> CosmeticRegistry,
    private val typeArgument: String? = null,
) : ArgumentParser<CommandSender, CosmeticDefinition>, BlockingSuggestionProvider.Strings<CommandSender> {

    override fun parse(
        context: CommandContext<CommandSender>,
        input: CommandInput,
    ): ArgumentParseResult<CosmeticDefinition> {
        // The token is peeked rather than read, so a failed parse leaves it in the input. It is
        // consumed only after both checks pass.
        val raw = input.peekString()
        val id = CosmeticId.parse(raw)
        // A string that CosmeticId cannot parse and a valid id with no registered definition both
        // end in the same UnknownCosmeticException, which carries the raw text.
        val definition = if (id != null) registry().get(id) else null
        if (definition == null) {
            return ArgumentParseResult.failure(UnknownCosmeticException(raw))
        }
        // Null means no type is enforced, so any definition found in the registry is accepted.
        val expected = expectedType(context)
        if (expected != null && definition.type != expected) {
            return ArgumentParseResult.failure(WrongCosmeticTypeException(definition, expected))
        }
        input.readString()
        return ArgumentParseResult.success(definition)
    }

    override fun stringSuggestions(
        context: CommandContext<CommandSender>,
        input: CommandInput,
    ): Iterable<String> {
        val expected = expectedType(context)
        // The typed prefix in input is not used here. Every registered id of the matching type is
        // returned, or every id when no type is bound.
        return registry().all
            .asSequence()
            .filter { expected == null || it.type == expected }
            .map { it.id.value }
            .toList()
    }

    private fun expectedType(context: CommandContext<CommandSender>): CosmeticType? {
        // A parser built without a type argument name never enforces a type. With a name, a
        // missing context value also yields null.
        val name = typeArgument ?: return null
        return context.optional<CosmeticType>(name).orElse(null)
    }

    companion object {
        /**
         * Builds the descriptor with the explicit [CosmeticDefinition]
         * type token.
         */
        fun cosmeticParser(
            registry: () -> CosmeticRegistry,
            typeArgument: String? = null,
        ): ParserDescriptor<CommandSender, CosmeticDefinition> =
            ParserDescriptor.of(
                CosmeticArgumentParser(registry, typeArgument),
                CosmeticDefinition::class.java,
            )
    }
}
