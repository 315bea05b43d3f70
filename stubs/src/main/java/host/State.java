// Part of the host example: prints a player's state (the `state` verb) for the server's copy and
// the client's twin: health, position, effects, persistent data and capability variables.
package host;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

final class State {
	private State() {
	}

	static String describe(Player server, Player client) {
		return side("server", server) + (client == null ? "" : side("client", client));
	}

	private static String side(String name, Player p) {
		StringBuilder b = new StringBuilder(name).append(' ').append(p.m_7755_().getString()).append(": health ")
				.append(p.m_21223_()).append('/').append(p.m_21233_()).append(", pos ").append(p.m_20182_()).append('\n');
		b.append("  effects:");
		for (MobEffectInstance e : p.m_21220_()) {
			ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_());
			b.append(' ').append(id != null ? id : e.m_19544_()).append(" x").append(e.m_19564_() + 1).append(' ').append(e.m_19557_()).append('t');
		}
		b.append("\n  inventory:");
		for (int i = 0; i < p.m_150109_().m_6643_(); i++)
			if (!p.m_150109_().m_8020_(i).m_41619_())
				b.append(' ').append(i).append('=').append(ForgeRegistries.ITEMS.getKey(p.m_150109_().m_8020_(i).m_41720_())).append(" x").append(p.m_150109_().m_8020_(i).m_41613_());
		if (p instanceof ServerPlayer sp) {
			b.append("\n  advancements:");
			for (Advancement a : sp.f_8924_.m_129889_().getAllAdvancements())
				if (sp.m_8960_().m_135996_(a).m_8193_())
					b.append(' ').append(a.getId());
		}
		b.append("\n  persistent data: ").append(p.getPersistentData()).append('\n');
		b.append("  capabilities: ").append(p.m_20240_(new CompoundTag()).m_128469_("ForgeCaps")).append('\n');
		return b.toString();
	}
}
