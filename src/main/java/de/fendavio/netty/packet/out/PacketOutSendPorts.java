/*
 * Writes a single ports string as the whole payload; read consumes nothing, so only the outgoing
 * direction carries data.
 */
package de.fendavio.netty.packet.out;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;

public class PacketOutSendPorts extends Packet {

    String ports;

    public PacketOutSendPorts(String ports) {
        this.ports = ports;
    }

    @Override
    public void read(DataSerializer data) {

    }

    @Override
    public void write(DataSerializer data) {
        data.writeString(ports);
    }
}
