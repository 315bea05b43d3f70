// Stand-in for Brigadier's RootCommandNode: only the members this mod calls, plain behaviour.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
	public RootCommandNode() {
		super(null, s -> true);
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void parse(StringReader reader, Map<String, Object> arguments) {
	}

	/**
	 * Brigadier's returns empty suggestions in a future; this returns nothing.
	 */
	@Override
	public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
	}
}
