// Stand-in for Minecraft 1.20.1's FlyingAnimal: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
