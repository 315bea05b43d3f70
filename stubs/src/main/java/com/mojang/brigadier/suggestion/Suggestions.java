// Stand-in for Brigadier's Suggestions: only the members this mod calls, plain behaviour.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
	private final List<String> list;

	public Suggestions(List<String> list) {
		this.list = list;
	}

	/** The suggested texts. */
	public List<String> getList() {
		return list;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
}
