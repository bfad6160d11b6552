/*
 * Packs one report's details into an outgoing message as eight strings written in constructor
 * order: reporter, reported player, ticket id, report type, oType, date, time and server. read
 * consumes nothing.
 */
package de.fendavio.netty.packet.out;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;

public class PacketOutReport extends Packet {

    String playerHasReported;
    String reportedPlayer;
    String ticketId;
    String reportType;
    String oType;
    String date;
    String time;
    String server;

    public PacketOutReport(String playerHasReported, String reportedPlayer, String ticketId, String reportType, String oType, String date, String time, String server) {
        this.playerHasReported = playerHasReported;
        this.reportedPlayer = reportedPlayer;
        this.ticketId = ticketId;
        this.reportType = reportType;
        this.oType = oType;
        this.date = date;
        this.time = time;
        this.server = server;
    }

    @Override
    public void read(DataSerializer data) {

    }

    @Override
    public void write(DataSerializer data) {
        // This sequence is the wire layout, so a receiver must read the eight strings back in
        // exactly this order.
        data.writeString(playerHasReported);
        data.writeString(reportedPlayer);
        data.writeString(ticketId);
        data.writeString(reportType);
        data.writeString(oType);
        data.writeString(date);
        data.writeString(time);
        data.writeString(server);
    }
}
