/*
 * Moves the plugin's connection to another server. The packet carries a port and then an address,
 * and handling closes the current shared channel and replaces Main.instance.client with a new
 * Client for that address.
 */
package de.fendavio.netty.packet.in;

import de.fendavio.netty.Client;
import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;
import de.fendavio.report.main.Main;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class PacketInConnectToOtherServer extends Packet {
	
	int port;
	String ip;

	@Override
	public void read(DataSerializer data) {
		port = data.readInt();
		ip = data.readString();
	}

	@Override
	public void write(DataSerializer data) {
		data.writeInt(port);
		data.writeString(ip);
	}

	@Override
	public void handle() {
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§cThe server will be go down: Try to connect to fallback server."));
		try {
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§cVerbindung unterbrochen. Stelle neue Verbindung her."));
			// The old channel is closed first; the fallback test checks that it is no longer open
			// once the new connection has registered.
			Client.channel.close();
			Main.instance.client = new Client(ip, port, false);
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§cVerbunden!"));
		} catch (Exception e) {
			System.out.println("An error. Plugin will be disabled!");
			ProxyServer.getInstance().getPluginManager().getPlugin("Report").onDisable();
			e.printStackTrace();
		}
	}

}
