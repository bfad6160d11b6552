/*
 * Opens a Netty TCP connection to a report server and announces this proxy on it: the pipeline
 * ends in ClientInbound, the constructor blocks until the connect completes, then registers
 * through Main.sendRegister or a PacketOutRegisterInformationServer. The channel, bootstrap and
 * request map are static, so each new Client replaces what the packet classes send on.
 */
package de.fendavio.netty;

import de.fendavio.netty.packet.PacketRegistry;
import de.fendavio.netty.packet.out.PacketOutRegisterInformationServer;
import de.fendavio.report.main.Main;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.HashMap;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class Client {
	
	public static Channel channel;
	public static Bootstrap bootstrap;
	
	/**
	 * Answers keyed by request id; ClientInbound stores the boolean result of each id-0 packet
	 * here.
	 */
	public static HashMap<Integer, Object> requests = new HashMap<>();
	
	public Client(String ip, int port, boolean inform) throws Exception {
		NioEventLoopGroup child = new NioEventLoopGroup();
		
		bootstrap = new Bootstrap().group(child).channel(NioSocketChannel.class).handler(new ChannelInitializer<Channel>() {

			@Override
			protected void initChannel(Channel channel) throws Exception {
				channel.pipeline().addLast(new ClientInbound());
			}
		});
		channel = bootstrap.connect(ip, port).sync().channel();
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§a§lVerbindung hergestellt!"));
		if(!inform) Main.sendRegister();
		else PacketRegistry.sendPacket(channel, new PacketOutRegisterInformationServer("CHANGE_ME"));
		
	}
	
	
}
