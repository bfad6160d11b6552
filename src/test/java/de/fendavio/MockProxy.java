/*
 * Shared test helpers: Mockito mocks for the proxy, console and plugin manager, a partly real
 * Main, and mock players with fixed permissions. It also provides encoders and decoders for the
 * plugin's wire format, so tests can feed packets in and check what goes out.
 */
package de.fendavio;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

import de.fendavio.netty.DataSerializer;
import de.fendavio.report.main.Main;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;

public class MockProxy {

	public static final ProxyServer PROXY = mock(ProxyServer.class);
	public static final CommandSender CONSOLE = mock(CommandSender.class);
	public static final PluginManager PLUGINS = mock(PluginManager.class);

	static {
		// These mocks are installed once for the whole test run; each test's main() resets them
		// instead of replacing them.
		ProxyServer.setInstance(PROXY);
	}

	public static Main main() {
		// Clears earlier stubs and recorded calls, so said() sees only messages from the current
		// test.
		reset(PROXY, CONSOLE, PLUGINS);
		when(PROXY.getConsole()).thenReturn(CONSOLE);
		when(PROXY.getPluginManager()).thenReturn(PLUGINS);
		// CALLS_REAL_METHODS runs Main's real code, but Mockito skips the constructor and field
		// initialisers, so reports and openReports are set by hand below.
		Main main = mock(Main.class, CALLS_REAL_METHODS);
		PluginDescription description = new PluginDescription();
		description.setName("Report");
		description.setVersion("1.6");
		doReturn(description).when(main).getDescription();
		main.reports = new HashMap<>();
		main.openReports = new ArrayList<>();
		Main.instance = main;
		return main;
	}

	public static ProxiedPlayer player(String name, String... permissions) {
		ProxiedPlayer player = mock(ProxiedPlayer.class, RETURNS_DEEP_STUBS);
		when(player.getName()).thenReturn(name);
		when(player.hasPermission(anyString())).thenAnswer(i -> Arrays.asList(permissions).contains(i.getArgument(0)));
		when(PROXY.getPlayer(name)).thenReturn(player);
		return player;
	}

	public static List<String> said(Object sender) {
		// Every sendMessage call on the mock, in call order, becomes its plain text plus any click
		// commands.
		return mockingDetails(sender).getInvocations().stream().filter(i -> i.getMethod().getName().equals("sendMessage"))
				.map(i -> {
					BaseComponent c = i.getArgument(0);
					return c.toPlainText() + clicks(c);
				}).collect(Collectors.toList());
	}

	private static String clicks(BaseComponent c) {
		// The walk goes depth-first through extras, and each click adds " -> value", as in
		// "§4§l[Ticket annehmen!] -> /accept abc1234".
		String s = c.getClickEvent() == null ? "" : " -> " + c.getClickEvent().getValue();
		if (c.getExtra() != null) {
			for (BaseComponent extra : c.getExtra()) {
				s += clicks(extra);
			}
		}
		return s;
	}

	public static ByteBuf packet(Object... fields) {
		ByteBuf buf = Unpooled.buffer();
		DataSerializer data = new DataSerializer(buf);
		for (Object field : fields) {
			if (field instanceof Integer) {
				data.writeInt((Integer) field);
			} else if (field instanceof Boolean) {
				data.writeBoolean((Boolean) field);
			} else {
				data.writeString((String) field);
			}
		}
		return buf;
	}

	public static List<Object> sent(EmbeddedChannel channel) {
		ByteBuf buf = channel.readOutbound();
		DataSerializer data = new DataSerializer(buf);
		List<Object> fields = new ArrayList<>();
		// Decoding assumes an id, then strings, then at most one trailing boolean. For (5,
		// "abc1234", true), 12 bytes remain after the id: 11 are read as a string and the last one
		// as a boolean.
		fields.add(data.readInt());
		while (buf.readableBytes() > 1) {
			fields.add(data.readString());
		}
		if (buf.readableBytes() == 1) {
			fields.add(data.readBoolean());
		}
		return fields;
	}

	/**
	 * Reads one frame straight from a socket, an int id and one length-prefixed string, giving for
	 * example "2 log in into server".
	 */
	public static String readPacket(DataInputStream in) throws IOException {
		int id = in.readInt();
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return id + " " + new String(bytes, StandardCharsets.UTF_8);
	}

}
