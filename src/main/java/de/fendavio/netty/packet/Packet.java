/*
 * Base for wire messages: read fills fields, write emits them, and handle acts afterwards.
 */
package de.fendavio.netty.packet;

import de.fendavio.netty.DataSerializer;

public abstract class Packet {

	public abstract void read(DataSerializer data);

	public abstract void write(DataSerializer data);

	public void handle() {
	}

}
