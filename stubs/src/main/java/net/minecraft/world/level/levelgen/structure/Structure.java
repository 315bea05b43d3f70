// Stand-in for Minecraft 1.20.1's Structure: only the members this mod calls, plain behaviour.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
