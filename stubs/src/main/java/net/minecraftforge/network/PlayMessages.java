// Stand-in for Forge 47's PlayMessages: only the members this mod calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraft.world.entity.Entity;

public class PlayMessages {
	/** The message that spawns an entity on the client; it carries the server entity it copies. */
	public static class SpawnEntity {
		private final Entity entity;

		public SpawnEntity(Entity entity) {
			this.entity = entity;
		}

		public Entity getEntity() {
			return entity;
		}
	}
}
