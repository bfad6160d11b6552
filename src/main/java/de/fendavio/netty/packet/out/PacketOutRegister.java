/*
 * Carries one authentication key: write puts it on the wire as a string and read restores it, so
 * both ends must agree on that single-string layout.
 */
package de.fendavio.netty.packet.out;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;

public class PacketOutRegister extends Packet {

    private String auth_key;

    public PacketOutRegister(String auth_key) {
        this.auth_key = auth_key;
    }

    @Override
    public void read(DataSerializer data) {
        auth_key = data.readString();
    }

    @Override
    public void write(DataSerializer data) {
        data.writeString(this.auth_key);
    }
}
