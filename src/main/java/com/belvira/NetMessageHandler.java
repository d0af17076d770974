/*
 * Routes network packets to per-type handlers and sends packets over whichever link is open.
 * Handlers are stored in an array indexed by PacketType ordinal. Each type is also registered with
 * PacketDispatcher under a name. onPacket looks up the handler by the packet's type, and types
 * with no handler are dropped. A newly connected client is answered with a ConnectPacket of status
 * 0.
 */
package com.belvira;

import app.model.packet.ConnectPacket;
import app.model.packet.ConnectSuccessHandler;
import app.model.packet.GameUiHandler;
import app.model.packet.IgnoreHandler;
import app.model.packet.Packet;
import app.model.packet.PacketHandler;
import app.model.packet.PacketType;
import app.model.packet.PlayGameHandler;
import app.model.packet.SoldierHandler;

import app.net.NetConnection;
import app.net.NetListener;
import app.net.PacketDispatcher;

public final class NetMessageHandler implements NetListener
{
	private PacketHandler[] netHandlers;
	private GameMidlet midlet;
	/**
	 * Static, so it is shared by every instance.
	 */
	public static boolean isHost = true;

	public NetMessageHandler(GameMidlet gameActivity)
	{
		this.midlet = gameActivity;
		// One slot per PacketType value; any type not assigned below stays null.
		this.netHandlers = new PacketHandler[PacketType.values().length];
		this.netHandlers[PacketType.NET_CONNECT.ordinal()] = new ConnectSuccessHandler(gameActivity);
		this.netHandlers[PacketType.NET_PLAYGAME.ordinal()] = new PlayGameHandler(gameActivity);
		this.netHandlers[PacketType.NET_GAME_SOLDIER.ordinal()] = new SoldierHandler(gameActivity);
		this.netHandlers[PacketType.NET_GAME_BOSS.ordinal()] = new IgnoreHandler(gameActivity);
		this.netHandlers[PacketType.NET_GAME_UI.ordinal()] = new GameUiHandler(gameActivity);
		PacketDispatcher.registerPacket(PacketType.NET_CONNECT.ordinal(), "ConnectPacket");
		PacketDispatcher.registerPacket(PacketType.NET_PLAYGAME.ordinal(), "PlayGamePacket");
		PacketDispatcher.registerPacket(PacketType.NET_GAME_SOLDIER.ordinal(), "SoldierPacket");
		PacketDispatcher.registerPacket(PacketType.NET_GAME_BOSS.ordinal(), "MsgGameBoss");
		PacketDispatcher.registerPacket(PacketType.NET_GAME_UI.ordinal(), "GameUiPacket");
	}

	@Override
	public final void onClientConnected(NetConnection client)
	{
		ConnectPacket msg = new ConnectPacket();
		msg.status = 0;
		client.sendPacket(msg);
	}

	@Override
	public final void onPacket(Packet msg)
	{
		int type = msg.getType();
		// Rejects out-of-range types and types with no handler, so an unknown packet is dropped
		// instead of throwing.
		if (type < 0 || type >= this.netHandlers.length || this.netHandlers[type] == null)
			return;
		this.netHandlers[type].handle(msg);
	}

	/**
	 * Sends only to the server's first client, so startServer must have run and a client must be
	 * connected.
	 */
	public final void sendToJoiner(Packet msg)
	{
		System.out.println("GameNet.SendMsg() id:" + this.midlet.server.getFirstClient().getThreadId() + " add:" + this.midlet.server.getFirstClient().getRemoteAddress());
		this.midlet.server.getFirstClient().sendPacket(msg);
	}
	
	/**
	 * Requires connectWifiHost to have created the client.
	 */
	public final void sendToHost(Packet msg)
	{
		this.midlet.client.sendPacket(msg);
	}

}
