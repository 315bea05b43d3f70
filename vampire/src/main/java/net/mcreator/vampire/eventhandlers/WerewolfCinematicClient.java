package net.mcreator.vampire.eventhandlers;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Werewolf transformation cinematic: the player is frozen — all input locked (move,
 * jump, sneak, sprint, attack/use), rotation locked, the camera kept in third person
 * with the GUI hidden — while the camera shakes: a sway that grows over the cinematic,
 * with sharp spasms at fixed moments that snap in and decay.
 */
@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
public class WerewolfCinematicClient {
	/**
	 * One run lasts this many client ticks. ticksLeft counts down from it, and shakeAt uses it to
	 * scale the baseline ramp.
	 */
	public static final int CINEMATIC_TICKS = 66;

	// Transformation bone-shudder moments (ticks in), and how strong each one is.
	private static final int[] SPASM_TICKS = {8, 19, 29, 38, 46, 54};
	/**
	 * Matched by index with SPASM_TICKS, so both arrays must stay the same length.
	 */
	private static final double[] SPASM_POWER = {0.6, 0.8, 0.9, 1.0, 1.1, 1.3};
	// Peak camera shake in degrees (yaw / pitch / roll).
	private static final float SHAKE_YAW = 1.2f;
	private static final float SHAKE_PITCH = 1.0f;
	private static final float SHAKE_ROLL = 3.0f;

	/**
	 * The cinematic is active from the end of start() until end() or logout. Every handler checks
	 * this flag first.
	 */
	private static boolean active = false;
	private static int ticksLeft = 0;
	private static int elapsed = 0;
	private static float lockedYaw = 0f;
	private static float originalPitch = 0f;
	/**
	 * The camera type and GUI flag from before the cinematic. end() and onLoggingOut restore them.
	 */
	private static CameraType prevCameraType = CameraType.FIRST_PERSON;
	private static boolean prevHideGui = false;

	public static boolean isActive() {
		return active;
	}

	/**
	 * Begins a cinematic from the current view. If one is already running, it restarts from zero.
	 */
	public static void start() {
		Minecraft mc = Minecraft.m_91087_();
		// Without both of these there is nothing to freeze, so the call is ignored and active
		// stays false.
		if (mc.f_91074_ == null || mc.f_91073_ == null)
			return;
		// The old run is ended first so it restores its saved camera and GUI settings. Otherwise
		// the next lines would save the cinematic's own third-person, hidden-GUI state, and that
		// state would remain after this run ends.
		if (active)
			end(mc);
		Player p = mc.f_91074_;
		lockedYaw = p.m_146908_();
		// Saved before lockRotation, which forces the pitch to 0. end() puts this value back.
		originalPitch = p.m_146909_();
		ticksLeft = CINEMATIC_TICKS;
		elapsed = 0;
		prevCameraType = mc.f_91066_.m_92176_();
		prevHideGui = mc.f_91066_.f_92062_;
		mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		mc.f_91066_.f_92062_ = true;
		lockRotation(p);
		// Set last so the handlers never see a half-started state.
		active = true;
		System.out.println("[VAMPIRE-ANIM] werewolf cinematic started");
	}

	private static void end(Minecraft mc) {
		active = false;
		if (mc.f_91074_ != null) {
			mc.f_91074_.m_146926_(originalPitch);
			mc.f_91074_.f_19860_ = originalPitch;
		}
		mc.f_91066_.m_92157_(prevCameraType);
		mc.f_91066_.f_92062_ = prevHideGui;
		System.out.println("[VAMPIRE-ANIM] werewolf cinematic ended");
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Runs once per tick at END. Ends early if the player or level disappears or the final
		// check fails.
		if (event.phase != TickEvent.Phase.END || !active)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_()) {
			end(mc);
			return;
		}
		Player p = mc.f_91074_;
		// Keep the player from sprinting while frozen.
		p.m_6858_(false);
		lockRotation(p);
		// Puts the camera back to third-person each tick, so changing view mid-cinematic does not
		// stay.
		if (mc.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK)
			mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		elapsed++;
		// elapsed and ticksLeft move together, so elapsed reaches CINEMATIC_TICKS on the tick that
		// ends the run.
		ticksLeft--;
		if (ticksLeft <= 0)
			end(mc);
	}

	@SubscribeEvent
	public static void onRenderTick(TickEvent.RenderTickEvent event) {
		// Locks again before each frame so rotation applied between ticks never shows.
		if (event.phase != TickEvent.Phase.START || !active)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ != null)
			lockRotation(mc.f_91074_);
	}

	private static void lockRotation(Player p) {
		p.m_146922_(lockedYaw);
		p.f_19859_ = lockedYaw;
		// The pitch is held level at 0 for the whole run, not at originalPitch.
		p.m_146926_(0f);
		p.f_19860_ = 0f;
		p.f_20883_ = lockedYaw;
		p.f_20884_ = lockedYaw;
		p.f_20885_ = lockedYaw;
		p.f_20886_ = lockedYaw;
	}

	// Spiking, exponentially-decaying response to the transformation moments.
	private static double impulseAt(float time) {
		// Every spasm already reached keeps adding its decaying tail. Spasms more than 1.5 ticks
		// ahead are skipped. For example, at time 7 spasm 8 gives (1 - 1/1.5) * 0.6 = 0.2, and at
		// time 8 it gives 0.6.
		double sum = 0;
		for (int i = 0; i < SPASM_TICKS.length; i++) {
			double d = time - SPASM_TICKS[i];
			if (d < -1.5)
				continue;
			// Sharp rise (~1.5 ticks) then a fast exponential decay.
			double v = d < 0 ? 1.0 + d / 1.5 : Math.exp(-d * 0.28);
			sum += v * SPASM_POWER[i];
		}
		// The cap keeps overlapping tails from stacking without limit.
		return Math.min(sum, 1.6);
	}

	// Overall intensity: a baseline that ramps up over the cinematic plus the spasm impulses.
	private static float shakeAt(float time) {
		// The value runs from 0.25 at the start up to 0.25 + 0.55 + 0.9 * 1.6 = 2.24 at most.
		float t = Math.min(1f, time / (float) CINEMATIC_TICKS);
		return 0.25f
				+ 0.55f * t
				+ (float) (0.9 * impulseAt(time));
	}

	private static float noise(float time, float freq, float phase) {
		// The result stays within ±1, so roll peaks at 3.0 * 2.24 ≈ 6.7 degrees.
		return (float) (Math.sin(time * freq + phase) * 0.6
				+ Math.sin(time * freq * 2.31 + phase * 1.7) * 0.4);
	}

	// Camera shake on yaw/pitch/roll, scaled by the current intensity.
	@SubscribeEvent
	public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		if (!active)
			return;
		// The partial tick gives a smooth shake between the 20 Hz ticks.
		float time = elapsed + (float) event.getPartialTick();
		float shake = shakeAt(time);
		event.setYaw(event.getYaw() + noise(time, 1.9f, 0f) * SHAKE_YAW * shake);
		event.setPitch(event.getPitch() + noise(time, 2.7f, 1.3f) * SHAKE_PITCH * shake);
		event.setRoll(event.getRoll() + noise(time, 3.3f, 2.1f) * SHAKE_ROLL * shake);
	}

	// Narrow the FOV briefly on each convulsion.
	@SubscribeEvent
	public static void onComputeFov(ViewportEvent.ComputeFov event) {
		if (!active)
			return;
		float time = elapsed + (float) event.getPartialTick();
		// The kick is capped at 1, so the FOV narrows by at most 10%.
		double kick = Math.min(1.0, impulseAt(time));
		event.setFOV(event.getFOV() * (1.0 - 0.10 * kick));
	}

	// Freeze every form of input: zero out movement and release all movement keys
	// so jump / sneak can never apply.
	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event) {
		if (!active)
			return;
		Input in = event.getInput();
		in.f_108566_ = 0f;
		in.f_108567_ = 0f;
		in.f_108568_ = false;
		in.f_108569_ = false;
		in.f_108570_ = false;
		in.f_108571_ = false;
		in.f_108572_ = false;
		in.f_108573_ = false;
	}

	// Block attack (left click) and use-item/place (right click).
	@SubscribeEvent
	public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
		if (!active)
			return;
		event.setCanceled(true);
		// Cancelling alone can still leave the hand swing, so the swing is turned off too.
		event.setSwingHand(false);
	}

	// Hide the held item / swing animation for the duration.
	@SubscribeEvent
	public static void onRenderHand(RenderHandEvent event) {
		if (active)
			event.setCanceled(true);
	}

	// Pin the rendered model so body yaw / head turn can't visibly move.
	@SubscribeEvent
	public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
		if (!active)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// Only the local player's model is pinned.
		if (event.getEntity() == mc.f_91074_)
			lockRotation(mc.f_91074_);
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		// Restores only the camera type and GUI flag. The player is not touched here.
		if (!active)
			return;
		Minecraft mc = Minecraft.m_91087_();
		active = false;
		mc.f_91066_.m_92157_(prevCameraType);
		mc.f_91066_.f_92062_ = prevHideGui;
	}
}
