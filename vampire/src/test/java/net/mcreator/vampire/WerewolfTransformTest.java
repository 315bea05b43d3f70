package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem;
import net.minecraft.client.CameraType;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The werewolf transformation (full moon for a lycanthrope, the shift key for a hybrid),
 * its animation and cinematic, the anger eyes and the customization screen.
 */
class WerewolfTransformTest extends HostTest {
	private static final String[] LINEAGE = { "lycanthropy", "vampire_base", "hybrid", "original_vampire" };

	static void become(String... advancements) {
		for (String a : LINEAGE)
			run("/advancement revoke @s only vampire:" + a);
		for (String a : advancements)
			run("/advancement grant @s only vampire:" + a);
	}

	static CompoundTag server() {
		return host.player().getPersistentData();
	}

	static CompoundTag client() {
		return host.minecraft().f_91074_.getPersistentData();
	}

	/** Back in human form by day as a plain lycanthrope, with no screen open. */
	@BeforeEach
	void human() {
		host.minecraft().m_91152_(null);
		become("lycanthropy");
		run("/time set 1000", "tick 90");
		assertFalse(server().m_128471_("vampire:wolfForm"));
	}

	@Test
	void fullMoonTakesTheLycanthropeAndDawnLetsGo() {
		// Day 1's night is no full moon: nothing happens.
		run("/time set 38000", "tick 40");
		assertFalse(server().m_128471_("vampire:transforming"));
		String rise = run("/time set 14000", "tick 20");
		assertTrue(rise.contains("The full moon rises. You cannot ignore the call"), rise);
		assertTrue(server().m_128471_("vampire:transforming"));
		assertTrue(run("/wability uppercut").contains("Your bones are still shifting"));
		assertTrue(run("tick 66").contains("The wolf has taken you."));
		assertTrue(server().m_128471_("vampire:wolfForm"));
		assertFalse(server().m_128471_("vampire:transforming"));
		// The flag reaches the client within 5 ticks (the wheel's wolf tab).
		run("tick 5");
		assertTrue(WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm);
		// A lycanthrope cannot refuse or end the change.
		assertTrue(run("key key.vampire.werewolf_shift").contains("The wolf answers only to the full moon."));
		assertTrue(run("/wability endure").contains("Endure can't be used in wolf form."));
		assertTrue(run("/time set 23500", "tick 20").contains("The full moon has set. The wolf lets you go."));
		assertFalse(server().m_128471_("vampire:wolfForm"));
		run("tick 5");
		assertFalse(WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm);
	}

	@Test
	void hybridShiftsAtWillWithAnimationAndCinematic() {
		become("lycanthropy", "vampire_base", "hybrid");
		run("/time set 38000");
		Minecraft mc = host.minecraft();
		mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
		mc.f_91066_.f_92062_ = false;
		String out = run("key key.vampire.werewolf_shift");
		assertTrue(out.contains("You call the wolf out."), out);
		// The rising edge of vampire:transforming plays the animation on the client and starts the cinematic.
		assertEquals("werewolftransform.default_player.new2", client().m_128461_("vampire:animation"));
		assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());
		assertTrue(mc.f_91066_.f_92062_);
		assertTrue(run("key key.vampire.werewolf_shift").contains("Your bones are still shifting"));
		assertTrue(run("tick 66").contains("The wolf has taken you."));
		assertTrue(server().m_128471_("vampire:wolfForm"));
		// The cinematic is over and the view is restored.
		assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_());
		assertFalse(mc.f_91066_.f_92062_);
		// Not bound to the moon: the hybrid keeps the form by day and lets it go at will.
		run("/time set 1000", "tick 40");
		assertTrue(server().m_128471_("vampire:wolfForm"));
		assertTrue(run("key key.vampire.werewolf_shift").contains("You let the wolf go."));
		assertFalse(server().m_128471_("vampire:wolfForm"));
	}

	@Test
	void shiftKeyRefusesThoseWithNoWolfToCall() {
		become();
		assertTrue(run("key key.vampire.werewolf_shift").contains("There is no wolf in you to call on."));
		// A vampire with lycanthropy but not yet a hybrid.
		become("lycanthropy", "vampire_base");
		run("/time set 38000");
		assertTrue(run("key key.vampire.werewolf_shift").contains("There is no wolf in you to call on."));
		assertTrue(run("/wability pounce").contains("Only werewolves can use these abilities."));
		// Nor does the full moon take them.
		run("/time set 14000", "tick 40");
		assertFalse(server().m_128471_("vampire:transforming"));
	}

	/** Vertices the client hands to the buffers for the local player: third person, first-person off hand. */
	static int[] drawn() {
		Minecraft mc = host.minecraft();
		MultiBufferSource.BufferSource body = new MultiBufferSource.BufferSource(), hand = new MultiBufferSource.BufferSource();
		mc.m_91290_().m_114382_(mc.f_91074_).m_7392_(mc.f_91074_, 0f, 0f, new PoseStack(), body, 0xF000F0);
		MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.OFF_HAND, new PoseStack(), hand, 0xF000F0, 0f, 0f, 0f, 0f, ItemStack.f_41583_));
		return new int[] { body.vertexCount(), hand.vertexCount() };
	}

	@Test
	void angerShowsWerewolfEyesAndFades() {
		int[] calm = drawn();
		assertEquals(0, calm[1]);
		run("/kill @e[type=minecraft:zombie]", "/summon minecraft:zombie ~ ~ ~1", "tick 2", "attack minecraft:zombie", "tick 1");
		assertTrue(server().m_128471_("vampire:angerActive"));
		assertTrue(client().m_128471_("vampire:angerActive"));
		int[] angry = drawn();
		assertTrue(angry[0] > calm[0] && angry[1] > 0, angry[0] + "/" + angry[1]);
		run("/kill @e[type=minecraft:zombie]", "tick 200");
		assertFalse(server().m_128471_("vampire:angerActive"));
		assertFalse(client().m_128471_("vampire:angerActive"));
		assertEquals(calm[0], drawn()[0]);
		// No anger for one who is not a werewolf.
		become();
		run("/summon minecraft:zombie ~ ~ ~1", "tick 2", "attack minecraft:zombie", "tick 1");
		assertFalse(server().m_128471_("vampire:angerActive"));
		run("/kill @e[type=minecraft:zombie]");
	}

	@Test
	void customizationKeyOpensTheScreenAndSaveReachesTheServer() {
		String screen = run("key key.vampire.customization", "screen");
		assertTrue(screen.contains("WEREWOLF CUSTOMIZATION"), screen);
		assertTrue(screen.contains("Wolf Fur:") && screen.contains("Grey"), screen);
		// Fur ▶ (Brown), size ▶ (Medium), eye colour ▶ (Red), eye size ▶ (Large), pixel offset +.
		for (String c : new String[] { "click 159 45", "click 159 71", "click 159 97", "click 159 118", "click 159 150" })
			run(c);
		assertTrue(run("click 160 230").contains("no screen open"));
		CompoundTag d = server();
		assertEquals("brownwolfred", d.m_128461_("vampire:wolfVariant"));
		assertEquals("medium", d.m_128461_("vampire:wolfSize"));
		assertEquals("large", d.m_128461_("vampire:eyeSize"));
		assertEquals(1, d.m_128451_("vampire:eyePixelOffset"));
		assertTrue(run("/wability status").contains("Fur: §fBrown"));
		// The screen reopens with what was saved.
		assertTrue(run("key key.vampire.customization", "screen").contains("Brown"));
		// Vampire tab (key 1): eye size ▶ then Save sends the eye settings.
		String vamp = run("press 49");
		assertTrue(vamp.contains("VAMPIRE CUSTOMIZATION") && vamp.contains("Large"), vamp);
		run("click 159 45", "click 159 150");
		assertTrue(run("click 160 256").contains("no screen open"));
		assertEquals("huge", server().m_128461_("vampire:eyeSize"));
		assertEquals("vampire", server().m_128461_("vampire:hybridEyeStyle"));
	}

	@Test
	void siphonerTabSavesOnTheClientOnlyAndPsychicTabJustCloses() {
		server().m_128473_("vampire:siphonArmType");
		run("key key.vampire.customization", "press 51", "click 159 45");
		assertTrue(run("click 160 230").contains("no screen open"));
		assertEquals("slim", client().m_128461_("vampire:siphonArmType"));
		assertFalse(server().m_128441_("vampire:siphonArmType"));
		assertTrue(run("key key.vampire.customization", "press 52").contains("Save (Psychic)"));
		assertTrue(run("click 213 170").contains("no screen open"));
	}
}
