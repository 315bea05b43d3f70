// Stand-in for Minecraft 1.20.1's EffectCommands: the vanilla /effect command, plain behaviour.
// effect give <targets> <effect> [<seconds>|infinite] [<amplifier>] [<hideParticles>], effect clear [<targets>] [<effect>]
// (effects by id through ForgeRegistries.MOB_EFFECTS: vanilla's and the mod's).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class EffectCommands {
	/**
	 * A fixed list of three vanilla ids decides which effects are instantaneous, whereas vanilla
	 * asks the effect itself through isInstantenous, so a mod's own instant effect gets a duration
	 * in ticks (seconds times 20, or 600) here.
	 */
	private static final Set<String> INSTANTANEOUS = Set.of("minecraft:instant_health", "minecraft:instant_damage", "minecraft:saturation");

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("effect").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("clear")
						.executes(c -> clearEffects(c.getSource(), List.of(KillCommand.self(c.getSource()))))
						.then(Commands.m_82129_("targets", EntityArgument.entities())
								.executes(c -> clearEffects(c.getSource(), EntityArgument.getEntities(c, "targets")))
								.then(Commands.m_82129_("effect", ResourceArgument.resource(ForgeRegistries.Keys.MOB_EFFECTS))
										.executes(c -> clearEffect(c.getSource(), EntityArgument.getEntities(c, "targets"), ResourceArgument.getMobEffect(c, "effect"))))))
				.then(Commands.m_82127_("give")
						.then(Commands.m_82129_("targets", EntityArgument.entities())
								.then(Commands.m_82129_("effect", ResourceArgument.resource(ForgeRegistries.Keys.MOB_EFFECTS))
										.executes(c -> giveEffect(c, null, 0, true))
										.then(amplifier(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000)), c -> IntegerArgumentType.getInteger(c, "seconds")))
										.then(amplifier(Commands.m_82127_("infinite"), c -> -1))))));
	}

	// <duration node> [<amplifier>] [<hideParticles>]
	private static ArgumentBuilder<CommandSourceStack, ?> amplifier(ArgumentBuilder<CommandSourceStack, ?> node, Function<CommandContext<CommandSourceStack>, Integer> seconds) {
		return node.executes(c -> giveEffect(c, seconds.apply(c), 0, true))
				.then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
						.executes(c -> giveEffect(c, seconds.apply(c), IntegerArgumentType.getInteger(c, "amplifier"), true))
						.then(Commands.m_82129_("hideParticles", BoolArgumentType.bool())
								.executes(c -> giveEffect(c, seconds.apply(c), IntegerArgumentType.getInteger(c, "amplifier"), !BoolArgumentType.getBool(c, "hideParticles")))));
	}

	private static int giveEffect(CommandContext<CommandSourceStack> c, Integer seconds, int amplifier, boolean showParticles) throws CommandSyntaxException {
		return giveEffect(c.getSource(), EntityArgument.getEntities(c, "targets"), ResourceArgument.getMobEffect(c, "effect"), seconds, amplifier, showParticles);
	}

	// As MobEffect.getDisplayName: the translatable "effect.<namespace>.<path>".
	private static Component displayName(MobEffect effect) {
		// The key is built from the registry id, so an effect that overrides getDescriptionId or
		// getDisplayName shows vanilla's default key here, not its own name.
		ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
		return Component.m_237115_("effect." + id.m_135827_() + "." + id.m_135815_());
	}

	private static int giveEffect(CommandSourceStack source, Collection<? extends Entity> targets, MobEffect effect, Integer seconds, int amplifier, boolean showParticles) throws CommandSyntaxException {
		boolean instant = INSTANTANEOUS.contains(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect)));
		int duration;
		if (seconds != null)
			duration = instant ? seconds : seconds == -1 ? -1 : seconds * 20;
		else
			duration = instant ? 1 : 600;
		int n = 0;
		for (Entity e : targets)
			if (e instanceof LivingEntity living && living.addEffect(new MobEffectInstance(effect, duration, amplifier, false, showParticles), source.m_81373_()))
				n++;
		// The messages are literal English text; vanilla uses translation keys.
		if (n == 0)
			throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
		if (targets.size() == 1)
			source.m_288197_(() -> Component.m_237113_("Applied effect ").m_7220_(displayName(effect)).m_7220_(Component.m_237113_(" to ")).m_7220_(targets.iterator().next().m_5446_()), true);
		else
			source.m_288197_(() -> Component.m_237113_("Applied effect ").m_7220_(displayName(effect)).m_7220_(Component.m_237113_(" to " + targets.size() + " targets")), true);
		return n;
	}

	private static int clearEffects(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
		int n = 0;
		for (Entity e : targets)
			if (e instanceof LivingEntity living && living.removeAllEffects())
				n++;
		if (n == 0)
			throw new CommandSyntaxException("Target has no effects to remove");
		if (targets.size() == 1)
			source.m_288197_(() -> Component.m_237113_("Removed every effect from ").m_7220_(targets.iterator().next().m_5446_()), true);
		else
			source.m_288197_(() -> Component.m_237113_("Removed every effect from " + targets.size() + " targets"), true);
		return n;
	}

	private static int clearEffect(CommandSourceStack source, Collection<? extends Entity> targets, MobEffect effect) throws CommandSyntaxException {
		int n = 0;
		for (Entity e : targets)
			if (e instanceof LivingEntity living && living.m_21195_(effect))
				n++;
		if (n == 0)
			throw new CommandSyntaxException("Target doesn't have the requested effect");
		if (targets.size() == 1)
			source.m_288197_(() -> Component.m_237113_("Removed effect ").m_7220_(displayName(effect)).m_7220_(Component.m_237113_(" from ")).m_7220_(targets.iterator().next().m_5446_()), true);
		else
			source.m_288197_(() -> Component.m_237113_("Removed effect ").m_7220_(displayName(effect)).m_7220_(Component.m_237113_(" from " + targets.size() + " targets")), true);
		return n;
	}
}
