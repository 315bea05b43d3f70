package net.mcreator.vampire.client;

import net.mcreator.vampire.network.TraitRollAnswerPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The Book of Fates: the birth-trait roll. Its only answer is the Roll button, which asks the server
 * to roll and closes the book; the outcome arrives as chat lines.
 */
@OnlyIn(Dist.CLIENT)
public class TraitRollScreen extends Screen {

	public TraitRollScreen() {
		super(Component.m_237113_("The Book of Fates"));
	}

	@Override
	protected void m_7856_() {
		this.m_142416_(Button.m_253074_(Component.m_237113_("Roll"), btn -> {
			TraitRollAnswerPacket.sendToServer();
			Minecraft.m_91087_().m_91152_(null);
		}).m_252987_(this.f_96543_ / 2 - 40, this.f_96544_ / 2 + 10, 80, 20).m_253136_());
	}

	/** The server has already marked the roll as offered, so the book stays open until it is answered. */
	@Override
	public boolean m_6913_() {
		return false;
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(g);
		g.m_280137_(this.f_96547_, "The Book of Fates", this.f_96543_ / 2, this.f_96544_ / 2 - 30, 0xFFE8D09A);
		g.m_280137_(this.f_96547_, "Your birth trait is not yet written.", this.f_96543_ / 2, this.f_96544_ / 2 - 14, 0xFFAAAAAA);
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}
}
