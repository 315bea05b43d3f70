// Stand-in for Minecraft 1.20.1's Camera: only the members this mod calls, plain behaviour (a position and a yaw/pitch with JOML direction vectors).
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
	private Vec3 position = Vec3.f_82478_;
	private float xRot;
	private float yRot;
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
	private final Vector3f up = new Vector3f(0f, 1f, 0f);
	private final Vector3f left = new Vector3f(1f, 0f, 0f);

	public Vec3 m_90583_() {
		return position;
	}

	public Vector3f m_252775_() {
		return left;
	}

	public Vector3f m_253028_() {
		return up;
	}

	/** Host side: place the camera. */
	public void setPosition(Vec3 position) {
		this.position = position;
	}

	/** Host side: turn the camera (degrees), as vanilla's setRotation. */
	public void setRotation(float yRot, float xRot) {
		this.xRot = xRot;
		this.yRot = yRot;
		this.rotation.rotationYXZ(-yRot * ((float) Math.PI / 180f), xRot * ((float) Math.PI / 180f), 0f);
		this.forwards.set(0f, 0f, 1f).rotate(this.rotation);
		this.up.set(0f, 1f, 0f).rotate(this.rotation);
		this.left.set(1f, 0f, 0f).rotate(this.rotation);
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}
}
