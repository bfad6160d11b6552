/*
 * Sends one authentication key string on write; read consumes nothing from the serializer, so only
 * the outgoing direction carries data.
 */
package de.fendavio.netty.packet.out;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;

public class PacketOutRegisterInformationServer extends Packet {

    String authkey;


    public PacketOutRegisterInformationServer(String authkey) {
        this.authkey = authkey;
    }

    @Override
    public void read(DataSerializer data) {
    }

    @Override
    public void write(DataSerializer data) {
        data.writeString(authkey);
    }
}
