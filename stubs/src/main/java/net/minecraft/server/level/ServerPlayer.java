// Stand-in for Minecraft 1.20.1's ServerPlayer (with Forge 47's additions): only the members this mod calls, plain behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The server's player. Messages it is sent (system messages and action-bar text) are kept, in order, for the host to
 * print; the game mode sets its abilities.
 */
public class ServerPlayer extends Player {
	public final MinecraftServer f_8924_;
	public final ServerPlayerGameMode f_8941_;
	public ServerGamePacketListenerImpl f_8906_;
	private final List<Component> systemMessages = new ArrayList<>();
	private final List<Component> actionBarMessages = new ArrayList<>();

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, BlockPos.f_121853_, 0.0F, profile);
		this.f_8924_ = server;
		this.f_8941_ = new ServerPlayerGameMode(this);
	}

	public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

	public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().getPlayerAdvancements(this); }

	// ---- messages ----
	@Override public void m_213846_(Component message) { systemMessages.add(message); }

	@Override
	public void m_5661_(Component message, boolean actionBar) {
		if (actionBar) actionBarMessages.add(message);
		else systemMessages.add(message);
	}

	/** System and chat messages received so far, oldest first. */
	public List<Component> getSystemMessages() { return systemMessages; }

	/** Action-bar texts received so far, oldest first. */
	public List<Component> getActionBarMessages() { return actionBarMessages; }

	// ---- game mode ----
	public boolean m_143403_(GameType type) {
		if (!f_8941_.changeGameModeForPlayer(type)) return false;
		if (type == GameType.SPECTATOR) m_5810_();
		return true;
	}

	@Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
	@Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

	// ---- movement ----
	@Override
	public void m_6021_(double x, double y, double z) {
		if (f_8906_ != null) f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_());
		else m_7678_(x, y, z, m_146908_(), m_146909_());
	}

	/** Teleports, into another level if need be (then Forge's PlayerChangedDimensionEvent is posted). */
	public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
		ServerLevel from = m_284548_();
		if (level == from) {
			if (f_8906_ != null) f_8906_.m_9774_(x, y, z, yRot, xRot);
			else m_7678_(x, y, z, yRot, xRot);
			return;
		}
		setLevel(level);
		m_7678_(x, y, z, yRot, xRot);
		level.m_8834_(this);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
	}

	// ---- death and respawn ----
	@Override
	public void die(DamageSource source) {
		boolean wasDead = isDead();
		super.die(source);
		if (!wasDead && isDead()) {
			Component msg = Component.m_237113_(getScoreboardName() + " died (" + source.m_19385_() + ")");
			for (ServerPlayer p : f_8924_.m_6846_().m_11314_()) p.m_213846_(msg);
		}
	}

	/**
	 * Copies what survives respawn from the old player, as Minecraft and Forge do: everything when not a death (or
	 * with keepInventory the inventory and experience), and always Forge's "PlayerPersisted" data.
	 */
	public void restoreFrom(ServerPlayer old, boolean keepEverything) {
		f_8941_.changeGameModeForPlayer(old.f_8941_.m_9290_());
		if (keepEverything || m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
			m_150109_().replaceWith(old.m_150109_());
			f_36078_ = old.f_36078_;
			totalExperience = old.totalExperience;
			experienceProgress = old.experienceProgress;
		}
		if (keepEverything) {
			getAttributes().assignValues(old.getAttributes());
			m_21153_(old.m_21223_());
			foodData = old.m_36324_();
			for (var e : old.m_21220_()) m_7292_(new net.minecraft.world.effect.MobEffectInstance(e));
		}
		m_19880_().addAll(old.m_19880_());
		if (old.getPersistentData().m_128441_("PlayerPersisted"))
			getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
	}
}
