// Stand-in for Minecraft 1.20.1's WalkAnimationState: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity;

public class WalkAnimationState {
	private float speedOld, speed, position;

	/** Moves the speed a fraction toward the target and advances the limb position. */
	public void m_267566_(float targetSpeed, float factor) {
		speedOld = speed;
		speed += (targetSpeed - speed) * factor;
		position += speed;
	}

	public void setSpeed(float speed) { this.speed = speed; }
	public float speed() { return speed; }
	public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }
	public float position() { return position; }
	public boolean isMoving() { return speed > 1.0E-5F; }
}
