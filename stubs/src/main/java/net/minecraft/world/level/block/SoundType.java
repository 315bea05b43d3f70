// Stand-in for Minecraft 1.20.1's SoundType: only the members this mod calls, plain behaviour (sounds play nothing).
package net.minecraft.world.level.block;

public class SoundType {
	public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
	public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F);
	public static final SoundType f_56740_ = new SoundType(1.0F, 1.0F);

	private final float volume;
	private final float pitch;

	public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }
}
