// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: only the members this mod calls, plain behaviour.
package net.minecraft.server.network;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl implements PacketListener {
	public final Connection f_9742_;
	public ServerPlayer f_9743_;
	private final MinecraftServer server;

	public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
		this.server = server;
		this.f_9742_ = connection;
		this.f_9743_ = player;
		connection.setListener(this);
		player.f_8906_ = this;
	}

	public void m_9774_(double x, double y, double z, float yRot, float xRot) {
		f_9743_.m_7678_(x, y, z, yRot, xRot);
	}

	/**
	 * A chat line from the client: a command ("/...") runs as the player; plain text posts
	 * ServerChatEvent and, unless a listener cancels it, goes to every player as "<name> message".
	 */
	public void handleChat(String text) {
		if (text.startsWith("/")) {
			server.getCommands().performPrefixedCommand(createCommandSourceStack(), text);
			return;
		}
		ServerChatEvent event = new ServerChatEvent(f_9743_, text, Component.m_237113_(text));
		if (MinecraftForge.EVENT_BUS.post(event))
			return;
		server.m_6846_().m_240416_(Component.m_237113_("<" + event.getUsername() + "> ").m_7220_(event.getMessage()), false);
	}

	/** A container click from the client (vanilla's ServerboundContainerClickPacket): the open menu of that id is clicked, then its changes go back. */
	public void handleContainerClick(int containerId, int slotNum, int button, ClickType clickType) {
		AbstractContainerMenu menu = f_9743_.f_36096_;
		if (menu.f_38840_ == containerId && menu.m_6875_(f_9743_)) {
			menu.clicked(slotNum, button, clickType, f_9743_);
			menu.m_38946_();
		}
	}

	/** The player as a command source: at its position, with the operator level (4) if it hosts the world, else 0. */
	public CommandSourceStack createCommandSourceStack() {
		int level = server.m_6846_().isOp(f_9743_.m_36316_()) ? 4 : 0;
		return new CommandSourceStack(f_9743_::m_213846_, f_9743_.m_20182_(), (ServerLevel) f_9743_.m_9236_(), level, f_9743_.m_7755_().getString(), f_9743_.m_7755_(), server, f_9743_);
	}
}
