/*
 * Runs as a proxy plugin: on enable it stores itself in the static instance, creates empty report
 * collections, makes sure a YAML config with a "Lizenz" key exists and builds a Client to a fixed
 * host on port 5000. The static sendRegister reads instance.client, so onEnable must run first. It
 * sends a register packet on Client.channel, then three seconds later sends one string listing the
 * proxy's servers.
 */
package de.fendavio.report.main;

import de.fendavio.netty.Client;
import de.fendavio.netty.packet.PacketRegistry;
import de.fendavio.netty.packet.out.PacketOutRegister;
import de.fendavio.netty.packet.out.PacketOutSendPorts;
import de.fendavio.report.report.Report;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	/**
	 * Null until onEnable assigns it, so sendRegister called earlier fails when the delayed task
	 * reads instance.client.
	 */
	public static Main instance;
	public static double version = 1.6;
	public List<Report> openReports;
	public HashMap<ProxiedPlayer, Report> reports;
	public Client client;
	public boolean enabled = true;
	public boolean a;
	int count = 0;

	@Override
	public void onEnable() {
		instance = this;
		reports = new HashMap<>();
		openReports = new ArrayList<>();
		// An IOException from conf is only printed, so the banner and client setup still run.
		try {
			conf();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§e======================="));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(""));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§c   Report System"));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§c   coded by ExampleDev"));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(""));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§e======================="));
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§aVerinde mit Informations Server..."));
		// If construction fails, client stays null and the delayed task in sendRegister skips the
		// ports packet.
		try {
			client = new Client("info-server.example", 5000, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The data folder and an empty config.yml are created when absent. The key gets the
	 * placeholder only if missing, so an existing value is kept and written back on save.
	 */
	private void conf() throws IOException {
		if (!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
		}
		File file = new File(this.getDataFolder().getPath(), "config.yml");
		if (!file.exists()) {
			file.createNewFile();
		}
		Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		if (config.get("Lizenz") == null) {
			config.set("Lizenz", "LizenzHere!");
		}
		ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);

		new Lizenz(this.getDescription().getName(), config.getString("Lizenz"));
	}

	public static void sendRegister() {
		try {
			PacketRegistry.sendPacket(Client.channel, new PacketOutRegister("log in into server"));
		} catch (Exception e) {

		}
		// Calling shutdown right after schedule still lets the pending delayed task run by
		// default, after which the single thread ends.
		ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
		service.schedule(() -> {
			if (instance.client != null) {
				// one "name=port=motd:" entry per registered server
				List<String> ports = new ArrayList<>();
				for(String s : ProxyServer.getInstance().getServers().keySet()) {
					ServerInfo info = ProxyServer.getInstance().getServerInfo(s);
					ports.add(info.getName() + "=" + info.getAddress().getPort() + "=" + info.getMotd() + ":");
  				}
				// With two servers the result is "lobby=25566=Hub:game=25567=Play:", with only the
				// trailing colons between entries.
				String ss = "";
				for(String k : ports) {
					ss += k;
				}
				PacketRegistry.sendPacket(Client.channel, new PacketOutSendPorts(ss));
			}
		}, 3, TimeUnit.SECONDS);
		service.shutdown();

	}
}
