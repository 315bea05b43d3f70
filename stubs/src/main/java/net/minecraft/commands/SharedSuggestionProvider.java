// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider: only the members this mod calls, plain behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
	boolean m_6761_(int level);

	static CompletableFuture<Suggestions> m_82970_(Iterable<String> options, SuggestionsBuilder builder) {
		String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String s : options)
			if (s.toLowerCase(Locale.ROOT).startsWith(remaining))
				builder.suggest(s);
		return builder.buildFuture();
	}
}
