// Stand-in for Minecraft 1.20.1's ResourceKeyArgument: only the members the stand-in's vanilla commands call, plain behaviour.
// The entries come from the source level's registries (the data-pack registries, e.g. worldgen/structure).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ResourceKeyArgument<T> implements ArgumentType<ResourceKey<T>> {
	private final ResourceKey<? extends Registry<T>> registryKey;

	private ResourceKeyArgument(ResourceKey<? extends Registry<T>> registryKey) {
		this.registryKey = registryKey;
	}

	public static <T> ResourceKeyArgument<T> key(ResourceKey<? extends Registry<T>> registryKey) {
		return new ResourceKeyArgument<>(registryKey);
	}

	@SuppressWarnings("unchecked")
	public static Structure getStructure(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
		// Vanilla first checks that the parsed key belongs to the structure registry and throws if
		// not; no such check here.
		ResourceKey<Structure> key = ctx.getArgument(name, ResourceKey.class);
		Structure s = ctx.getSource().getLevel().m_9598_().m_175515_(Registries.f_256944_).m_7745_(key.m_135782_());
		if (s == null)
			throw new CommandSyntaxException("There is no structure with type \"" + key.m_135782_() + "\"");
		return s;
	}

	@Override
	public ResourceKey<T> parse(StringReader reader) throws CommandSyntaxException {
		ResourceLocation id = ResourceLocationArgument.id().parse(reader);
		return ResourceKey.m_135785_(registryKey, id);
	}
}
