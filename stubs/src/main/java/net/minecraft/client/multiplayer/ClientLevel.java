// Stand-in for Minecraft 1.20.1's ClientLevel: only the members this mod calls, plain behaviour (the client's copy of the world; particles go to the particle engine).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientLevel extends Level {
	private final Minecraft minecraft;

	public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
		super(dimension, registryAccess, true);
		this.minecraft = minecraft;
		minecraft.f_91061_.setLevel(this);
	}

	public void m_104630_(int id, AbstractClientPlayer player) {
		this.addEntity(id, player);
	}

	public void addEntity(int id, Entity entity) {
		this.entities.put(id, entity);
	}

	/** As when the server tells the client an entity left (the host does it on respawn). */
	public void removeEntity(int id) {
		this.entities.remove(id);
	}

	@Override
	public List<AbstractClientPlayer> m_6907_() {
		List<AbstractClientPlayer> out = new ArrayList<>();
		for (Entity e : this.entities.values())
			if (e instanceof AbstractClientPlayer p && !p.m_213877_())
				out.add(p);
		return out;
	}

	@Override
	public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
		this.minecraft.f_91061_.m_107370_(particle, x, y, z, xd, yd, zd);
	}

	/** As ClientPacketListener.handleParticleEvent for the server's particle packet: count 0 is one particle with speed times the deltas as its velocity, else count particles at gaussian offsets with gaussian speeds. */
	public void handleParticles(ParticleOptions particle, double x, double y, double z, int count, float dx, float dy, float dz, float speed) {
		try {
			if (count == 0)
				this.m_7106_(particle, x, y, z, speed * dx, speed * dy, speed * dz);
			for (int i = 0; i < count; i++)
				this.m_7106_(particle, x + this.f_46441_.m_188583_() * dx, y + this.f_46441_.m_188583_() * dy, z + this.f_46441_.m_188583_() * dz, this.f_46441_.m_188583_() * speed,
						this.f_46441_.m_188583_() * speed, this.f_46441_.m_188583_() * speed);
		} catch (RuntimeException e) {
			System.err.println("Could not spawn particle effect " + ForgeRegistries.PARTICLE_TYPES.getKey(particle.m_6012_()) + ": " + e);
		}
	}
}
