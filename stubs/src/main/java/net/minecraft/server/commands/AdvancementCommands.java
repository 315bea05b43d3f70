// Stand-in for Minecraft 1.20.1's AdvancementCommands: the vanilla /advancement command, plain behaviour.
// advancement grant|revoke <targets> only <advancement> [<criterion>] (the from/through/until/everything modes are not
// in this stand-in). Advancements are those the server loaded (the mod's data/<ns>/advancements/*.json).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public class AdvancementCommands {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("advancement").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("grant").then(only(Action.GRANT)))
				.then(Commands.m_82127_("revoke").then(only(Action.REVOKE))));
	}

	private static com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, ?> only(Action action) {
		return Commands.m_82129_("targets", EntityArgument.players())
				.then(Commands.m_82127_("only")
						.then(Commands.m_82129_("advancement", ResourceLocationArgument.id())
								.suggests((c, b) -> {
									List<String> ids = new ArrayList<>();
									for (Advancement a : c.getSource().m_81377_().m_129889_().getAllAdvancements())
										ids.add(a.getId().toString());
									return SharedSuggestionProvider.m_82970_(ids, b);
								})
								.executes(c -> perform(c.getSource(), EntityArgument.getPlayers(c, "targets"), action, ResourceLocationArgument.getAdvancement(c, "advancement")))
								.then(Commands.m_82129_("criterion", StringArgumentType.greedyString())
										.suggests((c, b) -> SharedSuggestionProvider.m_82970_(criteria(ResourceLocationArgument.getAdvancement(c, "advancement")), b))
										.executes(c -> performCriterion(c.getSource(), EntityArgument.getPlayers(c, "targets"), action, ResourceLocationArgument.getAdvancement(c, "advancement"), StringArgumentType.getString(c, "criterion"))))));
	}

	private static Set<String> criteria(Advancement a) {
		Set<String> out = new LinkedHashSet<>();
		for (String[] group : a.getRequirements())
			out.addAll(List.of(group));
		return out;
	}

	// As Advancement.getChatComponent: the title in square brackets, or the plain id for one without a display.
	private static Component chat(Advancement a) {
		if (a.getTitle() == null)
			return Component.m_237113_(a.getId().toString());
		// Vanilla's title text is coloured by the advancement's frame and shows the description on
		// hover; here the brackets and title carry no style.
		return Component.m_237113_("[").m_7220_(a.getTitle()).m_7220_(Component.m_237113_("]"));
	}

	private static int perform(CommandSourceStack source, Collection<ServerPlayer> targets, Action action, Advancement advancement) throws CommandSyntaxException {
		int n = 0;
		for (ServerPlayer p : targets)
			if (action.perform(p, advancement))
				n++;
		Component who = targets.size() == 1 ? targets.iterator().next().m_5446_() : Component.m_237113_(targets.size() + " players");
		// The failure and success texts here are literal English, whereas vanilla builds them from
		// translation keys, so they are not localised.
		if (n == 0)
			throw new CommandSyntaxException(Component.m_237113_(action == Action.GRANT ? "Couldn't grant advancement " : "Couldn't revoke advancement ")
					.m_7220_(chat(advancement)).m_7220_(Component.m_237113_(action == Action.GRANT ? " to " : " from ")).m_7220_(who)
					.m_7220_(Component.m_237113_(action == Action.GRANT ? " as they already have it" : " as they don't have it")).getString());
		source.m_288197_(() -> Component.m_237113_(action == Action.GRANT ? "Granted the advancement " : "Revoked the advancement ").m_7220_(chat(advancement))
				.m_7220_(Component.m_237113_(action == Action.GRANT ? " to " : " from ")).m_7220_(who), true);
		return n;
	}

	private static int performCriterion(CommandSourceStack source, Collection<ServerPlayer> targets, Action action, Advancement advancement, String criterion) throws CommandSyntaxException {
		if (!criteria(advancement).contains(criterion))
			throw new CommandSyntaxException(Component.m_237113_("The advancement ").m_7220_(chat(advancement)).m_7220_(Component.m_237113_(" does not contain the criterion '" + criterion + "'")).getString());
		int n = 0;
		for (ServerPlayer p : targets)
			if (action.performCriterion(p, advancement, criterion))
				n++;
		Component who = targets.size() == 1 ? targets.iterator().next().m_5446_() : Component.m_237113_(targets.size() + " players");
		String to = action == Action.GRANT ? " to " : " from ";
		if (n == 0)
			throw new CommandSyntaxException(Component.m_237113_((action == Action.GRANT ? "Couldn't grant" : "Couldn't revoke") + " criterion '" + criterion + "' of advancement ")
					.m_7220_(chat(advancement)).m_7220_(Component.m_237113_(to)).m_7220_(who)
					.m_7220_(Component.m_237113_(action == Action.GRANT ? " as they already have it" : " as they don't have it")).getString());
		source.m_288197_(() -> Component.m_237113_((action == Action.GRANT ? "Granted" : "Revoked") + " criterion '" + criterion + "' of advancement ")
				.m_7220_(chat(advancement)).m_7220_(Component.m_237113_(to)).m_7220_(who), true);
		return n;
	}

	enum Action {
		GRANT("grant") {
			@Override
			boolean perform(ServerPlayer player, Advancement a) {
				PlayerAdvancements pa = player.m_8960_();
				AdvancementProgress progress = pa.m_135996_(a);
				if (progress.m_8193_())
					return false;
				// Vanilla reports a grant once the advancement was not yet done, whatever each
				// award call returns; here the player counts only if at least one award call
				// returned true.
				boolean any = false;
				for (String c : List.copyOf(toList(progress.m_8219_())))
					any |= pa.m_135988_(a, c);
				return any;
			}

			@Override
			boolean performCriterion(ServerPlayer player, Advancement a, String criterion) {
				return player.m_8960_().m_135988_(a, criterion);
			}
		},
		REVOKE("revoke") {
			@Override
			boolean perform(ServerPlayer player, Advancement a) {
				PlayerAdvancements pa = player.m_8960_();
				List<String> done = toList(pa.m_135996_(a).m_8220_());
				if (done.isEmpty())
					return false;
				for (String c : done)
					pa.m_135998_(a, c);
				return true;
			}

			@Override
			boolean performCriterion(ServerPlayer player, Advancement a, String criterion) {
				return player.m_8960_().m_135998_(a, criterion);
			}
		};

		final String name;

		Action(String name) {
			this.name = name;
		}

		abstract boolean perform(ServerPlayer player, Advancement a);

		abstract boolean performCriterion(ServerPlayer player, Advancement a, String criterion);

		private static List<String> toList(Iterable<String> it) {
			List<String> l = new ArrayList<>();
			it.forEach(l::add);
			return l;
		}
	}
}
