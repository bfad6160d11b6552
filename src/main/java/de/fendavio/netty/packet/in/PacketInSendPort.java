/*
 * Receives a port and address and reconnects this proxy there. handle builds a new Client with
 * inform false, which replaces the static channel and registers through Main.sendRegister; a
 * failed connect only prints its stack trace.
 */
package de.fendavio.netty.packet.in;

import de.fendavio.netty.Client;
import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;
import de.fendavio.report.main.Main;

public class PacketInSendPort extends Packet {
	
	int port;
	String address;

	@Override
	public void read(DataSerializer data) {
		this.port = data.readInt();
		this.address = data.readString();
	}

	@Override
	public void write(DataSerializer data) {
	
	}

	@Override
	public void handle() {
		System.out.println("Connect to: " + port + "!");
		try {
			Main.instance.client = new Client(address, port, false);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			System.out.println("Connected!");
		}
	}

}
