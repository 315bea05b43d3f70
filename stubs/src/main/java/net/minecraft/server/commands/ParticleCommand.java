// Stand-in for Minecraft 1.20.1's ParticleCommand: the vanilla /particle command, plain behaviour.
// particle <name> [<pos>]: one particle of a simple particle type (vanilla's and the mod's, through ForgeRegistries.PARTICLE_TYPES)
// at pos (default: the source's position), sent to every player near it. The delta, speed, count, mode and viewers
// arguments and particle options are not read by this stand-in.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("particle").requires(s -> s.m_6761_(2))
				.then(Commands.m_82129_("name", ResourceArgument.resource(ForgeRegistries.Keys.PARTICLE_TYPES))
						.executes(c -> sendParticles(c.getSource(), c.getArgument("name", ParticleType.class), c.getSource().getPosition()))
						.then(Commands.m_82129_("pos", Vec3Argument.vec3())
								.executes(c -> sendParticles(c.getSource(), c.getArgument("name", ParticleType.class), Vec3Argument.getVec3(c, "pos"))))));
	}

	private static int sendParticles(CommandSourceStack source, ParticleType<?> type, Vec3 pos) throws CommandSyntaxException {
		if (!(type instanceof ParticleOptions particle))
			throw new CommandSyntaxException("Particle " + ForgeRegistries.PARTICLE_TYPES.getKey(type) + " needs options");
		if (source.getLevel().m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0, 0, 0, 0) == 0)
			throw new CommandSyntaxException("The particle was not visible for anybody");
		source.m_288197_(() -> Component.m_237113_("Displaying particle " + ForgeRegistries.PARTICLE_TYPES.getKey(type)), true);
		return 1;
	}
}
