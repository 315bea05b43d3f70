// Stand-in for Brigadier's ParseResults: only the members this mod calls, plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/**
 * The outcome of parsing one input: the deepest node reached, the arguments read on the way, how
 * far the input was read, and the error that stopped it, if any.
 */
public class ParseResults<S> {
	private final S source;
	private final String input;
	private final CommandNode<S> node;
	private final Map<String, Object> arguments;
	private final int cursor;
	private final CommandSyntaxException error;

	public ParseResults(S source, String input, CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {
		this.source = source;
		this.input = input;
		this.node = node;
		this.arguments = arguments;
		this.cursor = cursor;
		this.error = error;
	}

	public S getSource() {
		return source;
	}

	public String getInput() {
		return input;
	}

	public CommandNode<S> getNode() {
		return node;
	}

	public int getCursor() {
		return cursor;
	}

	public CommandSyntaxException getError() {
		return error;
	}

	public CommandContext<S> getContext() {
		return new CommandContext<>(source, input, arguments);
	}
}
