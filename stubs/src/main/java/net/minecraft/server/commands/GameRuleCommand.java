// Stand-in for Minecraft 1.20.1's GameRuleCommand: the vanilla /gamerule command for the boolean rules the stand-in has.
// gamerule <rule> [true|false]: queries or sets the rule on every level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
	@SuppressWarnings("unchecked")
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2));
		for (GameRules.Key<?> k : GameRules.booleanKeys()) {
			GameRules.Key<GameRules.BooleanValue> key = (GameRules.Key<GameRules.BooleanValue>) k;
			root.then(Commands.m_82127_(key.m_46328_()).executes(c -> {
				// Vanilla reads the rule from the server's game rules, while this reads the source
				// level's rules, and the setter below writes each level's own rules.
				boolean value = c.getSource().getLevel().m_46469_().m_46207_(key);
				c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is currently set to: " + value), false);
				return value ? 1 : 0;
			}).then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> {
				boolean value = BoolArgumentType.getBool(c, "value");
				for (ServerLevel level : c.getSource().m_81377_().m_129785_())
					level.m_46469_().m_46170_(key).m_46246_(value, c.getSource().m_81377_());
				c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key.m_46328_() + " is now set to: " + value), true);
				return value ? 1 : 0;
			})));
		}
		dispatcher.register(root);
	}
}
