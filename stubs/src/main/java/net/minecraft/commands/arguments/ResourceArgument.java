// Stand-in for Minecraft 1.20.1's ResourceArgument: only the members the stand-in's vanilla commands call, plain behaviour.
// The entries come from the Forge registry of the given key (vanilla's and the mod's); the value stands for its holder.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Unlike vanilla, no suggestions are offered: there is no listSuggestions override, so none come
 * from the registry.
 */
public class ResourceArgument<T> implements ArgumentType<T> {
	private final ResourceKey<? extends Registry<T>> registryKey;

	private ResourceArgument(ResourceKey<? extends Registry<T>> registryKey) {
		this.registryKey = registryKey;
	}

	public static <T> ResourceArgument<T> resource(ResourceKey<? extends Registry<T>> registryKey) {
		return new ResourceArgument<>(registryKey);
	}

	@SuppressWarnings("unchecked")
	private IForgeRegistry<T> registry() {
		for (ForgeRegistry<?> r : ForgeRegistries.all())
			if (r.getRegistryKey().equals(registryKey))
				return (IForgeRegistry<T>) r;
		throw new IllegalStateException("No registry " + registryKey);
	}

	public static EntityType<?> getSummonableEntityType(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		EntityType<?> type = ctx.getArgument(name, EntityType.class);
		if (!type.canSummon())
			throw new CommandSyntaxException("Can't summon entity of type " + ForgeRegistries.ENTITY_TYPES.getKey(type));
		return type;
	}

	public static MobEffect getMobEffect(CommandContext<CommandSourceStack> ctx, String name) {
		return ctx.getArgument(name, MobEffect.class);
	}

	@Override
	public T parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		ResourceLocation id = ResourceLocationArgument.id().parse(reader);
		T value = registry().getValue(id);
		if (value == null)
			throw new CommandSyntaxException("Can't find element '" + id + "' of type '" + registryKey.m_135782_() + "'", reader.getString(), reader.getCursor());
		return value;
	}
}
