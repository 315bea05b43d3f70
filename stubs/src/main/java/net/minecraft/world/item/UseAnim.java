// Stand-in for Minecraft 1.20.1's UseAnim: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, CUSTOM }
