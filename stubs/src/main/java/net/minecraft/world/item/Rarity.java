// Stand-in for Minecraft 1.20.1's Rarity: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
