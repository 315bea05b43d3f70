// Stand-in for Minecraft 1.20.1's GameType: only the members this mod calls, plain behaviour.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

	private final int id;
	private final String name;

	GameType(int id, String name) { this.id = id; this.name = name; }
}
