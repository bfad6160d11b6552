/*
 * Checks plugin start-up and the licence check against the mocked proxy.
 */
package de.fendavio.report.main;

import static de.fendavio.MockProxy.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.plugin.Command;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StartTest {

	@Test
	public void startWritesConfigAndRegistersAtTheInformationServer(@TempDir Path dir) throws Exception {
		Main main = main();
		// The config goes to a temporary folder instead of the real data folder.
		doReturn(dir.toFile()).when(main).getDataFolder();
		// onEnable is expected to connect to port 5000 on this machine, so the test listens there.
		try (ServerSocket server = new ServerSocket(5000, 1, InetAddress.getLoopbackAddress())) {
			main.onEnable();
			try (Socket socket = server.accept()) {
				// The first frame must be packet 1 carrying "CHANGE_ME".
				assertEquals("1 CHANGE_ME", readPacket(new DataInputStream(socket.getInputStream())));
			}
		}
		assertSame(main, Main.instance);
		assertTrue(Files.readString(dir.resolve("config.yml")).contains("Lizenz: LizenzHere!"));
		assertTrue(said(CONSOLE).contains("§c   coded by ExampleDev"));
		assertTrue(said(CONSOLE).contains("§a§lVerbindung hergestellt!"));
	}

	@Test
	public void licenceCheckRegistersTheCommandsOnlyWhileAccepted() {
		main();
		Lizenz lizenz = new Lizenz("Report", "LizenzHere!");
		// A fresh Lizenz checked before its own onEnable must stay invalid and register no
		// command.
		new CheckTimer(lizenz).run();
		assertFalse(lizenz.isValid());
		verify(PLUGINS, never()).registerCommand(any(), any());

		lizenz.onEnable();
		// plugin is set by hand before the second check, which must clear it again.
		lizenz.plugin = true;
		new CheckTimer(lizenz).run();
		assertFalse(lizenz.plugin);
		// The wait of up to 2 seconds allows this message to arrive after run() has returned.
		verify(CONSOLE, timeout(2000).atLeastOnce()).sendMessage(argThat((BaseComponent c) -> c.toPlainText().equals("§cLizenz abgelehnt!")));
		// Each of the five commands must be registered exactly once for Main.instance and
		// unregistered at least once.
		for (String name : new String[] { "accept", "listreports", "detailreport", "setstatusreport", "report" }) {
			verify(PLUGINS).registerCommand(eq(Main.instance), argThat((Command c) -> c.getName().equals(name)));
			verify(PLUGINS, atLeastOnce()).unregisterCommand(argThat((Command c) -> c.getName().equals(name)));
		}
		assertTrue(said(CONSOLE).contains("§aLizenz akzeptiert!"));
	}

}
