// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only the members this mod calls, plain behaviour (a centred panel of imageWidth by imageHeight; background, widgets, then the slots' items and labels; a left click on a slot is a container click).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
	protected int f_97726_ = 176;
	protected int f_97727_ = 166;
	protected int titleLabelX = 8;
	protected int titleLabelY = 6;
	protected int inventoryLabelX = 8;
	protected int inventoryLabelY;
	protected final T f_97732_;
	protected final Component playerInventoryTitle;
	protected int f_97735_;
	protected int f_97736_;

	public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
		super(title);
		this.f_97732_ = menu;
		this.playerInventoryTitle = Component.m_237115_("container.inventory");
		this.inventoryLabelY = this.f_97727_ - 94;
	}

	@Override
	protected void m_7856_() {
		this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
		this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
	}

	/**
	 * Vanilla also draws the hovered-slot highlight, the stack carried on the cursor and slot
	 * tooltips; here only the background, the widgets, every slot's item and the labels are drawn.
	 */
	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		this.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.m_280168_().m_85836_();
		guiGraphics.m_280168_().m_252880_((float) this.f_97735_, (float) this.f_97736_, 0f);
		for (Slot slot : this.f_97732_.slots) {
			guiGraphics.m_280480_(slot.getItem(), slot.x, slot.y);
			guiGraphics.m_280370_(this.f_96547_, slot.getItem(), slot.x, slot.y);
		}
		this.m_280003_(guiGraphics, mouseX, mouseY);
		guiGraphics.m_280168_().m_85849_();
	}

	protected abstract void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.titleLabelX, this.titleLabelY, 0x404040, false);
		guiGraphics.m_280614_(this.f_96547_, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
	}

	/**
	 * Only a left click inside a slot is handled here, always as PICKUP; vanilla also handles
	 * shift, right and middle clicks, drag splitting and clicks outside the panel.
	 */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (super.m_6375_(mouseX, mouseY, button))
			return true;
		for (Slot slot : this.f_97732_.slots)
			if (button == 0 && mouseX >= this.f_97735_ + slot.x - 1 && mouseX < this.f_97735_ + slot.x + 17 && mouseY >= this.f_97736_ + slot.y - 1 && mouseY < this.f_97736_ + slot.y + 17) {
				this.slotClicked(slot, slot.index, button, ClickType.PICKUP);
				return true;
			}
		return false;
	}

	/** As vanilla's, through MultiPlayerGameMode.handleInventoryMouseClick: the client's menu is clicked, then the container click goes to the server. */
	protected void slotClicked(Slot slot, int slotId, int button, ClickType clickType) {
		this.f_97732_.clicked(slotId, button, clickType, this.f_96541_.f_91074_);
		((ServerGamePacketListenerImpl) Connection.integrated().getPacketListener()).handleContainerClick(this.f_97732_.f_38840_, slotId, button, clickType);
	}

	public int getGuiLeft() {
		return this.f_97735_;
	}

	public int getGuiTop() {
		return this.f_97736_;
	}

	/**
	 * Only Escape and the key matched by f_92092_ close the screen; vanilla also handles
	 * hotbar-number and drop keys over a hovered slot.
	 */
	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (super.m_7933_(keyCode, scanCode, modifiers))
			return true;
		if (this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
			this.m_7379_();
			return true;
		}
		return false;
	}

	@Override
	public void m_7861_() {
		if (this.f_96541_.f_91074_ != null)
			this.f_97732_.m_6877_(this.f_96541_.f_91074_);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public T getMenu() {
		return this.f_97732_;
	}
}
