// Stand-in for Minecraft 1.20.1's Enemy: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
