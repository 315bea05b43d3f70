// Stand-in for Brigadier's ArgumentCommandNode: only the members this mod calls, plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final String name;
	private final ArgumentType<T> type;
	private final SuggestionProvider<S> customSuggestions;

	public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> customSuggestions) {
		super(command, requirement);
		this.name = name;
		this.type = type;
		this.customSuggestions = customSuggestions;
	}

	@Override
	public String getName() {
		return name;
	}

	public ArgumentType<T> getType() {
		return type;
	}

	public SuggestionProvider<S> getCustomSuggestions() {
		return customSuggestions;
	}

	@Override
	public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
		int start = reader.getCursor();
		T value = type.parse(reader);
		// An argument that reads no text is an error here. Brigadier's argument node makes no such
		// check.
		if (reader.getCursor() == start)
			throw new CommandSyntaxException("Expected " + name, reader.getString(), start);
		// Brigadier makes this trailing-data check in the dispatcher, not in the node.
		if (reader.canRead() && reader.peek() != ' ')
			throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
		arguments.put(name, value);
	}

	@Override
	public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
		if (customSuggestions != null)
			for (String s : customSuggestions.getSuggestions(context, builder).join().getList())
				builder.suggest(s);
	}
}
