/*
 * Handles the update check. The server sends the newest version as a string, and handle compares
 * it as a number with the plugin's own version. On a difference it downloads a jar, replaces the
 * plugin file and stops the proxy five seconds later. On a download error it reports the error and
 * returns without stopping.
 */
package de.fendavio.netty.packet.in;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;
import de.fendavio.report.main.Main;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class PacketInVersion extends Packet{
	
	double version;

	@Override
	public void read(DataSerializer data) {
		// Double.valueOf throws NumberFormatException for a string that is not a number.
		version = Double.valueOf(data.readString());
	}

	@Override
	public void write(DataSerializer data) {
		
	}

	@Override
	public void handle() {
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§ePrüfe auf Updates."));
		
		// The versions are compared as doubles, so "1.60" matches "1.6", while both a higher and a
		// lower number count as different.
		if(version != Double.valueOf(Main.instance.getDescription().getVersion())) {
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§eEs ist eine neue Version verfügbar. §a(§6" + version + "§a)"));
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§eDas Update wird heruntergeladen!"));
			
			try {
				downloadFile();
			} catch (Exception e) {
				ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§cEs gab einen Fehler!"));
				e.printStackTrace();
				// Returning here skips the restart, so a failed download leaves the proxy running.
				return;
			}
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§aFertig! §eDer Server startet in §c5 Sekunden §eneu."));
			ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
			service.schedule(() -> {
				ProxyServer.getInstance().stop();
			}, 5, TimeUnit.SECONDS);
			
			
		}else {
			ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§eEs sind keine Updates verfügbar."));
		}
	}
	
	public void downloadFile() throws Exception{
		String fileName = "ReportPlugin.jar";
		URL link = new URL("https://info-server.example/report/alpha.jar");
		File pluginFile = Main.instance.getFile();
		
		InputStream in = new BufferedInputStream(link.openStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n = 0;
		while (-1!=(n=in.read(buf)))
		{
		   out.write(buf, 0, n);
		}
		out.close();
		in.close();
		// The current jar is deleted only after the whole body has been read into memory, so a
		// failure while opening or reading keeps it.
		pluginFile.delete();
		byte[] response = out.toByteArray();

		// The path is relative to the working directory, and the plugins folder must exist or
		// FileOutputStream throws.
		File file = new File("plugins/" + fileName);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(response);
		fos.close();
	}

}
