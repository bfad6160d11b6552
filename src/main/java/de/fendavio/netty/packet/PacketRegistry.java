/*
 * Maps packet classes to numeric ids by their position in one list, and turns packets into buffers
 * and back. sendPacket writes the id, lets the packet write its fields and flushes the buffer to
 * the channel. handlePacket reads the id, creates that class through its no-argument constructor,
 * fills it with read and only then calls handle.
 */
package de.fendavio.netty.packet;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.in.PacketInConnectToOtherServer;
import de.fendavio.netty.packet.in.PacketInReport;
import de.fendavio.netty.packet.in.PacketInSendPort;
import de.fendavio.netty.packet.in.PacketInUpdate;
import de.fendavio.netty.packet.in.PacketInVersion;
import de.fendavio.netty.packet.out.PacketOutRegister;
import de.fendavio.netty.packet.out.PacketOutRegisterInformationServer;
import de.fendavio.netty.packet.out.PacketOutReport;
import de.fendavio.netty.packet.out.PacketOutReportCompleted;
import de.fendavio.netty.packet.out.PacketOutSendPorts;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.util.Arrays;
import java.util.List;

public class PacketRegistry {

	// id 0 is the request answer, which ClientInbound reads itself
	private static final List<Class<? extends Packet>> PACKETS = Arrays.asList(null,
			PacketOutRegisterInformationServer.class, PacketOutRegister.class, PacketOutSendPorts.class,
			PacketOutReport.class, PacketOutReportCompleted.class, PacketInVersion.class, PacketInSendPort.class,
			PacketInUpdate.class, PacketInReport.class, PacketInConnectToOtherServer.class);

	public static void sendPacket(Channel channel, Packet packet) {
		ByteBuf buf = Unpooled.buffer();
		DataSerializer data = new DataSerializer(buf);
		data.writeInt(PACKETS.indexOf(packet.getClass()));
		packet.write(data);
		channel.writeAndFlush(buf);
	}

	public static void handlePacket(Channel channel, DataSerializer data) throws Exception {
		// An id past the end of the list throws IndexOutOfBoundsException out of this method.
		Packet packet = PACKETS.get(data.readInt()).getDeclaredConstructor().newInstance();
		packet.read(data);
		packet.handle();
	}

}
