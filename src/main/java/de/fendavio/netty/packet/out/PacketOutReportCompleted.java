/*
 * Tells the other side how a ticket ended: write sends the ticket id as a string followed by the
 * completed flag as a boolean, while read consumes nothing.
 */
package de.fendavio.netty.packet.out;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;

public class PacketOutReportCompleted extends Packet {

	String tickedId;
	boolean compleded;
	
	public PacketOutReportCompleted(String ticketId, boolean compleded) {
		this.tickedId = ticketId;
		this.compleded = compleded;
	}
	
	@Override
	public void read(DataSerializer data) {
		
	}

	@Override
	public void write(DataSerializer data) {
		data.writeString(tickedId);
		data.writeBoolean(compleded);
	}

}
