/*
 * Answers an update request from the report server. When the value is "ports" (case-insensitive)
 * and a client exists, handle lists every server the proxy knows and sends them in one
 * PacketOutSendPorts over Client.channel. Any other value is ignored.
 */
package de.fendavio.netty.packet.in;

import de.fendavio.netty.Client;
import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;
import de.fendavio.netty.packet.PacketRegistry;
import de.fendavio.netty.packet.out.PacketOutSendPorts;
import de.fendavio.report.main.Main;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class PacketInUpdate extends Packet {

	String what;

	@Override
	public void read(DataSerializer data) {
		this.what = data.readString();
	}

	@Override
	public void write(DataSerializer data) {
		
	}

	@Override
	public void handle() {
		if (what.equalsIgnoreCase("ports")) {
			// Without a client, no answer is sent.
			if (Main.instance.client == null)
				return;
			List<String> ports = new ArrayList<>();
			for (String s : ProxyServer.getInstance().getServers().keySet()) {
				ServerInfo info = ProxyServer.getInstance().getServerInfo(s);
				// Each entry is name=port=motd followed by a colon; for example, server lobby on
				// port 25566 with motd Hi gives lobby=25566=Hi:. The entries are joined with no
				// separator.
				ports.add(info.getName() + "=" + info.getAddress().getPort() + "=" + info.getMotd() + ":");
			}
			String ss = "";
			for(String k : ports) {
				ss += k;
			}
			PacketRegistry.sendPacket(Client.channel, new PacketOutSendPorts(ss));
		}
	}

}
