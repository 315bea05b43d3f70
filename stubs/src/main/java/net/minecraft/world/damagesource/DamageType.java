// Stand-in for Minecraft 1.20.1's DamageType: only the members this mod calls, plain behaviour.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and how much food exhaustion a hit causes. */
public record DamageType(String msgId, float exhaustion) {
}
