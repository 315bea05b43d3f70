// Stand-in for Minecraft 1.20.1's Input: the movement input of the local player, plain fields.
package net.minecraft.client.player;

public class Input {
	public float f_108566_;
	public float f_108567_;
	public boolean f_108568_;
	public boolean f_108569_;
	public boolean f_108570_;
	public boolean f_108571_;
	public boolean f_108572_;
	public boolean f_108573_;

	public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
	}
}
