// Stand-in for Minecraft 1.20.1's LevelResource: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.storage;

public class LevelResource {
	public static final LevelResource f_78176_ = new LevelResource("playerdata");
	public static final LevelResource PLAYER_ADVANCEMENTS_DIR = new LevelResource("advancements");

	private final String id;

	private LevelResource(String id) { this.id = id; }

	public String m_78187_() { return id; }
}
