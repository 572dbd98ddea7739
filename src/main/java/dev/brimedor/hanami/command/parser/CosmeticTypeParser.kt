/*
 * Parses one token into a CosmeticType by matching its id and offers every type id for tab
 * completion. Parsing peeks at the token first and consumes it only once a type is found, so a
 * failed parse leaves the input unchanged. Suggestions need no state and do not depend on the
 * context or the typed text.
 */
package dev.brimedor.hanami.command.parser

import dev.brimedor.hanami.api.cosmetic.CosmeticType
import dev.brimedor.hanami.libs.cloud.context.CommandContext
import dev.brimedor.hanami.libs.cloud.context.CommandInput
import dev.brimedor.hanami.libs.cloud.parser.ArgumentParseResult
import dev.brimedor.hanami.libs.cloud.parser.ArgumentParser
import dev.brimedor.hanami.libs.cloud.parser.ParserDescriptor
import dev.brimedor.hanami.libs.cloud.suggestion.BlockingSuggestionProvider
import org.bukkit.command.CommandSender

/**
 * Resolves a [CosmeticType] from a string token via [CosmeticType.byId];
 * tab-complete returns every type id in declaration order.
 */
class CosmeticTypeParser : ArgumentParser<CommandSender, CosmeticType>,
    BlockingSuggestionProvider.Strings<CommandSender> {

    override fun parse(
        context: CommandContext<CommandSender>,
        input: CommandInput,
    ): ArgumentParseResult<CosmeticType> {
        val raw = input.peekString()
        // A null from byId means the text matches no type id. The raw text is kept in the
        // exception for its message.
        val type = CosmeticType.byId(raw)
            ?: return ArgumentParseResult.failure(UnknownTypeException(raw))
        input.readString()
        return ArgumentParseResult.success(type)
    }

    override fun stringSuggestions(
        context: CommandContext<CommandSender>,
        input: CommandInput,
    ): Iterable<String> = CosmeticType.entries.map { it.id }

    companion object {
        /** Builds the descriptor with the explicit [CosmeticType] type token. */
        fun typeParser(): ParserDescriptor<CommandSender, CosmeticType> =
            ParserDescriptor.of(CosmeticTypeParser(), CosmeticType::class.java)
    }
}
