/*
 * Reads raw buffers from the report server and routes them: request answers go into
 * Client.requests, and every other packet goes to PacketRegistry.
 */
package de.fendavio.netty;

import de.fendavio.netty.packet.PacketRegistry;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class ClientInbound extends SimpleChannelInboundHandler<ByteBuf> {

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ByteBuf buf) throws Exception {
		DataSerializer data = new DataSerializer(buf);
		// The id is read from a copy so that the original still starts at the packet id when
		// PacketRegistry.handlePacket reads it.
		DataSerializer data2 = new DataSerializer(data.copy());
		int packet = data2.readInt();
		// Packet id 0 is a request answer: request id and result
		if(packet == 0) {
			Client.requests.put(data2.readInt(), data2.readBoolean());
			return;
		}
		PacketRegistry.handlePacket(ctx.channel(), data);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		System.out.println("The report server says: Connect to another report server!");
	}
	
}
