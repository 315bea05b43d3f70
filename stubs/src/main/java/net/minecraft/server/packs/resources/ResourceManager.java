// Stand-in for Minecraft 1.20.1's ResourceManager: only the members this mod calls, plain behaviour.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
