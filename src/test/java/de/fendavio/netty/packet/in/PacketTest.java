/*
 * Feeds encoded packets into ClientInbound and checks their effects on the mocked proxy, sockets,
 * files and Main's report lists. Ids follow PacketRegistry's list: 0 is a request answer, 6
 * version, 7 send port, 8 update, 9 report and 10 move to another server. Outgoing 2 is register
 * and 3 the server list.
 */
package de.fendavio.netty.packet.in;

import static de.fendavio.MockProxy.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import de.fendavio.netty.Client;
import de.fendavio.netty.ClientInbound;
import de.fendavio.netty.packet.PacketRegistry;
import de.fendavio.report.main.Main;
import de.fendavio.report.report.Report;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PacketTest {

	private static void receive(Object... fields) {
		// A new channel is made per call, so each packet passes through a fresh ClientInbound just
		// as a network read would.
		new EmbeddedChannel(new ClientInbound()).writeInbound(packet(fields));
	}

	private static void servers() {
		// One backend, lobby, at port 25566 with motd Lobby; the ports packet encodes it as
		// name=port=motd plus a trailing colon, "lobby=25566=Lobby:".
		ServerInfo lobby = mock(ServerInfo.class);
		when(lobby.getName()).thenReturn("lobby");
		when(lobby.getAddress()).thenReturn(new InetSocketAddress("localhost", 25566));
		when(lobby.getMotd()).thenReturn("Lobby");
		when(PROXY.getServers()).thenReturn(Map.of("lobby", lobby));
		when(PROXY.getServerInfo("lobby")).thenReturn(lobby);
	}

	@Test
	public void sameVersionFindsNoUpdate() {
		main();
		// This equals the "1.6" that main() puts in the plugin description, so no download starts.
		receive(6, "1.6");
		assertTrue(said(CONSOLE).contains("§eEs sind keine Updates verfügbar."));
		verify(PROXY, never()).stop();
	}

	@Test
	public void newVersionKeepsThePluginJarUntilTheDownloadOverHttpsWorksThenReplacesItAndStops(@TempDir Path dir) throws Exception {
		Main main = main();
		File old = Files.writeString(dir.resolve("old.jar"), "old").toFile();
		doReturn(old).when(main).getFile();
		new File("plugins").mkdirs();
		// Nothing serves the download yet, so it fails: the old jar must survive and the error
		// message must appear.
		receive(6, "1.7");
		assertTrue(old.exists());
		assertTrue(said(CONSOLE).contains("§cEs gab einen Fehler!"));

		Path keys = dir.resolve("keys.p12");
		// Creates a self-signed RSA key for the download host name with the JDK's keytool and
		// waits for it to finish.
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=info-server.example", "-ext", "SAN=dns:info-server.example", "-keystore", keys.toString(),
				"-storepass", "changeit").start().waitFor();
		KeyStore store = KeyStore.getInstance(keys.toFile(), "changeit".toCharArray());
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(store, "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), trust.getTrustManagers(), null);
		// HttpsURLConnection uses this factory by default, so the download trusts the generated
		// key.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/report/alpha.jar", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("new".getBytes());
			exchange.close();
		});
		https.start();
		try {
			receive(6, "1.7");
		} finally {
			https.stop(0);
		}
		assertFalse(old.exists());
		assertEquals("new", Files.readString(Path.of("plugins/ReportPlugin.jar")));
		// The restart is delayed 5 seconds: there must be no stop during the first 4 seconds, then
		// one within 3 more.
		verify(PROXY, after(4000).never()).stop();
		verify(PROXY, timeout(3000)).stop();
	}

	@Test
	public void sendPortConnectsRegistersAndSendsThePorts() throws Exception {
		main();
		servers();
		// Port 0 lets the system choose a free port, and the client under test connects here.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			receive(7, server.getLocalPort(), "localhost");
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				assertEquals("2 log in into server", readPacket(in));
				assertEquals("3 lobby=25566=Lobby:", readPacket(in));
			}
		}
		assertNotNull(Main.instance.client);
	}

	@Test
	public void updatePortsSendsThePortsAgain() {
		main();
		servers();
		Main.instance.client = mock(Client.class);
		EmbeddedChannel channel = new EmbeddedChannel();
		// Outbound frames land in this channel, where sent() can decode them.
		Client.channel = channel;
		receive(8, "ports");
		// Packet 8 makes the plugin send the server list again as packet 3.
		assertEquals(List.of(3, "lobby=25566=Lobby:"), sent(channel));
	}

	@Test
	public void fallbackClosesTheConnectionAndRegistersAtTheOtherServer() throws Exception {
		main();
		servers();
		EmbeddedChannel old = new EmbeddedChannel();
		Client.channel = old;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			PacketInConnectToOtherServer fallback = new PacketInConnectToOtherServer();
			fallback.port = server.getLocalPort();
			fallback.ip = "localhost";
			EmbeddedChannel wire = new EmbeddedChannel();
			// Encoding through sendPacket yields the same bytes the other side would send, with id
			// 10 first.
			PacketRegistry.sendPacket(wire, fallback);
			// The cast keeps the buffer as one varargs element instead of letting the generic
			// result be taken as the array itself.
			new EmbeddedChannel(new ClientInbound()).writeInbound((Object) wire.readOutbound());
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				assertEquals("2 log in into server", readPacket(in));
				assertEquals("3 lobby=25566=Lobby:", readPacket(in));
			}
		}
		assertFalse(old.isOpen());
		assertTrue(said(CONSOLE).contains("§cVerbunden!"));
	}

	@Test
	public void requestAnswerIsKeptAndNotHandledAsAPacket() {
		main();
		// Id 0, request 42, answer true: ClientInbound stores this in Client.requests rather than
		// building a packet.
		receive(0, 42, true);
		assertEquals(true, Client.requests.get(42));
	}

	@Test
	public void reportReachesTeamMembersWithoutTicketUnlessKnown() {
		main();
		ProxiedPlayer team = player("Team", "report.receivereport");
		ProxiedPlayer busy = player("Busy", "report.receivereport");
		ProxiedPlayer user = player("User");
		when(PROXY.getPlayers()).thenReturn(List.of(team, busy, user));
		// Busy already holds ticket held123, so only Team may be notified.
		Main.instance.reports.put(busy, new Report("A", "B", "lobby", "SPAM", "held123", "LOOKED"));

		// The field order is reporter, reported, ticket id, reason, status, date, time and server.
		receive(9, "Alice", "Bob", "abc1234", "HACKING", "WAITING", "01-01-2026", "12:00:00", "lobby");
		// This is the same ticket in upper case; the test expects it not to be added a second
		// time.
		receive(9, "Alice", "Bob", "ABC1234", "HACKING", "WAITING", "01-01-2026", "12:00:00", "lobby");
		// This matches Busy's held ticket when case is ignored and is expected to be left out too,
		// leaving one open report.
		receive(9, "Carl", "Dan", "HELD123", "SPAM", "WAITING", "01-01-2026", "12:00:00", "lobby");

		assertEquals(1, Main.instance.openReports.size());
		assertTrue(said(team).contains("§cTicket Ersteller: §4§lAlice"));
		assertTrue(said(team).contains("§4§l[Ticket annehmen!] -> /accept abc1234"));
		assertEquals(1, said(team).stream().filter(s -> s.startsWith("§cTicketID")).count());
		assertTrue(said(busy).isEmpty());
		assertTrue(said(user).isEmpty());
	}

}
