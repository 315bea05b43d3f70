// Stand-in for Brigadier's CommandDispatcher: only the members this mod calls, plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		String input = parse.getInput();
		if (parse.getCursor() < input.length()) {
			if (parse.getError() != null)
				throw parse.getError();
			throw new CommandSyntaxException(parse.getCursor() == 0 ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", input, parse.getCursor());
		}
		if (parse.getNode().getCommand() == null)
			throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, parse.getCursor());
		return parse.getNode().getCommand().run(parse.getContext());
	}

	public ParseResults<S> parse(String input, S source) {
		ParseResults<S> best = new ParseResults<>(source, input, root, new HashMap<>(), 0, null);
		return parseNodes(root, new StringReader(input), source, new HashMap<>(), best);
	}

	// As in Brigadier: a literal child named by the next word is the only branch tried; otherwise
	// every argument child is tried in turn. A branch that reads the whole input and ends on a node
	// with a command wins; otherwise the attempt that read furthest is kept, with the argument
	// error that stopped it.
	private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, ParseResults<S> best) {
		String input = reader.getString();
		int space = input.indexOf(' ', reader.getCursor());
		CommandNode<S> literal = node.getChild(input.substring(reader.getCursor(), space < 0 ? input.length() : space));
		List<CommandNode<S>> children = new ArrayList<>();
		if (literal instanceof LiteralCommandNode)
			children.add(literal);
		else
			for (CommandNode<S> c : node.getChildren())
				if (!(c instanceof LiteralCommandNode))
					children.add(c);
		for (CommandNode<S> child : children) {
			if (!child.canUse(source))
				continue;
			StringReader r = new StringReader(input);
			r.setCursor(reader.getCursor());
			Map<String, Object> a = new HashMap<>(args);
			try {
				child.parse(r, a);
			} catch (CommandSyntaxException e) {
				if (best.getError() == null && reader.getCursor() >= best.getCursor())
					best = new ParseResults<>(source, input, node, args, reader.getCursor(), e);
				continue;
			}
			ParseResults<S> here;
			if (!r.canRead()) {
				here = new ParseResults<>(source, input, child, a, r.getCursor(), null);
				if (child.getCommand() != null)
					return here;
			} else {
				r.skip();
				here = parseNodes(child, r, source, a, new ParseResults<>(source, input, child, a, r.getCursor(), null));
				if (here.getCursor() == input.length() && here.getNode().getCommand() != null && here.getError() == null)
					return here;
			}
			if (here.getCursor() > best.getCursor() || here.getCursor() == best.getCursor() && best.getError() != null && here.getError() == null)
				best = here;
		}
		return best;
	}

	/** Suggestions for the word being typed at the end of the input (after its last space). */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		String input = parse.getInput();
		// The word being completed starts after the last space, even inside a greedy or quoted
		// argument. Brigadier starts it where the node under the cursor began, so it completes a
		// greedy phrase as a whole.
		int start = input.lastIndexOf(' ') + 1;
		ParseResults<S> prefix = parse(input.substring(0, start), parse.getSource());
		// Repeats are dropped and the children's order is kept. Brigadier's Suggestions also drops
		// repeats but sorts the list, ignoring case.
		Set<String> out = new LinkedHashSet<>();
		if (prefix.getCursor() == start) {
			for (CommandNode<S> child : prefix.getNode().getChildren()) {
				if (!child.canUse(parse.getSource()))
					continue;
				SuggestionsBuilder b = new SuggestionsBuilder(input, start);
				try {
					child.listSuggestions(prefix.getContext(), b);
				} catch (CommandSyntaxException ignored) {
				}
				out.addAll(b.build().getList());
			}
		}
		return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(out)));
	}
}
