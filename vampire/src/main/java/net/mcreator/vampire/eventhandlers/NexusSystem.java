package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Nexus (life link): for 20 seconds half of every hit the caster takes is passed on to the nearest
 * player or mob it was bound to. "nexus remove" severs it for free.
 */
public class NexusSystem {
	private record Link(UUID partner, long until) {}

	private static final Map<UUID, Link> links = new HashMap<>();
	/** Set while the shared half is dealt, so that hit is not shared again. */
	private static boolean sharing = false;

	public static void castNexus(ServerPlayer player) {
		if (!MiscSpellSystem.pay(player, "misc_nexus", 40, 0)) return;
		LivingEntity partner = null;
		for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(16.0), e -> e != player && e.m_6084_()))
			if (partner == null || e.m_20280_(player) < partner.m_20280_(player)) partner = e;
		if (partner == null) {
			player.m_213846_(Component.m_237113_("§7No living thing is near enough to bind. ✧"));
			return;
		}
		links.put(player.m_20148_(), new Link(partner.m_20148_(), player.m_284548_().m_46467_() + 400));
		player.m_284548_().m_8767_(ParticleTypes.f_123771_, partner.m_20185_(), partner.m_20186_() + 1.0, partner.m_20189_(), 20, 0.4, 0.6, 0.4, 0.02);
		player.m_213846_(Component.m_237113_("§d⚯ Nexus – your life is bound to " + partner.m_7755_().getString() + " for 20 seconds. Half of your wounds are theirs. ✧"));
	}

	/** Ends the caster's link; notify tells the caster whether there was one. */
	public static void severNexus(ServerPlayer player, boolean notify) {
		boolean had = links.remove(player.m_20148_()) != null;
		if (notify)
			player.m_213846_(Component.m_237113_(had ? "§7⚮ You sever the nexus. ✧" : "§7You have no nexus to sever. ✧"));
	}

	public static void onDamage(LivingHurtEvent event) {
		if (sharing || !(event.getEntity() instanceof ServerPlayer player)) return;
		Link link = links.get(player.m_20148_());
		if (link == null) return;
		Entity partner = player.m_284548_().m_8791_(link.partner);
		if (!(partner instanceof LivingEntity living) || !living.m_6084_()) return;
		float shared = event.getAmount() * 0.5F;
		event.setAmount(event.getAmount() - shared);
		sharing = true;
		try {
			living.m_6469_(player.m_269291_().m_269425_(), shared);
		} finally {
			sharing = false;
		}
	}

	/** Each player tick: the link fades after 20 seconds, or when its partner is gone or dead. */
	public static void tick(ServerPlayer player) {
		Link link = links.get(player.m_20148_());
		if (link == null) return;
		Entity partner = player.m_284548_().m_8791_(link.partner);
		if (player.m_284548_().m_46467_() >= link.until || !(partner instanceof LivingEntity) || !partner.m_6084_()) {
			severNexus(player, false);
			player.m_213846_(Component.m_237113_("§7⚯ The nexus fades. ✧"));
		}
	}
}
