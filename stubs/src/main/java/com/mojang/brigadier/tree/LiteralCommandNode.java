// Stand-in for Brigadier's LiteralCommandNode: only the members this mod calls, plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
	private final String literal;

	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.literal = literal;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
		// Brigadier also records this node and its range in the context on a match; this stub only
		// moves the cursor.
		int start = reader.getCursor();
		String s = reader.getString();
		int end = start + literal.length();
		if (s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ')) {
			reader.setCursor(end);
			return;
		}
		throw new CommandSyntaxException("Expected literal " + literal, s, start);
	}

	@Override
	public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
			builder.suggest(literal);
	}
}
