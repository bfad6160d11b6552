/*
 * Ties the report plugin's five commands on a BungeeCord proxy to the license state. ChunkAPI
 * calls onEnable when a check first passes. That call registers accept, listreports, detailreport,
 * setstatusreport and report, each with a short alias, under Main.instance. ChunkAPI calls
 * onDisable when a later check fails, which unregisters the same commands. Both hooks run on the
 * license timer's thread and not on the proxy's startup path.
 */
package de.fendavio.report.main;

import de.fendavio.report.command.accept_COMMAND;
import de.fendavio.report.command.detailreport;
import de.fendavio.report.command.listreports;
import de.fendavio.report.command.report;
import de.fendavio.report.command.setstatusreport;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;

public class Lizenz extends ChunkAPI
{

	public Lizenz(String pId, String license)
	{
		super(pId, license);
	}

	@Override
	public void onEnable()
	{
		// Main.instance is the plugin that owns the registered commands.
		ProxyServer.getInstance().getPluginManager().registerCommand(Main.instance,
				new accept_COMMAND("accept", new String[] { "acc" }));
		ProxyServer.getInstance().getPluginManager().registerCommand(Main.instance, new listreports("listreports", new String[] { "lp" }));
		ProxyServer.getInstance().getPluginManager().registerCommand(Main.instance,
				new detailreport("detailreport", new String[] { "dr" }));
		ProxyServer.getInstance().getPluginManager().registerCommand(Main.instance,
				new setstatusreport("setstatusreport", new String[] { "ssr" }));
		ProxyServer.getInstance().getPluginManager().registerCommand(Main.instance, new report("report", new String[] { "r" }));

		// The § colour code makes this console message green, and the one in onDisable red.
		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§aLizenz akzeptiert!"));
	}

	@Override
	public void onDisable()
	{
		// Each command is built anew with the same name and alias that onEnable used.
		ProxyServer.getInstance().getPluginManager().unregisterCommand(new accept_COMMAND("accept", new String[] { "acc" }));
		ProxyServer.getInstance().getPluginManager().unregisterCommand(new listreports("listreports", new String[] { "lp" }));
		ProxyServer.getInstance().getPluginManager().unregisterCommand(new detailreport("detailreport", new String[] { "dr" }));
		ProxyServer.getInstance().getPluginManager().unregisterCommand(new setstatusreport("setstatusreport", new String[] { "ssr" }));
		ProxyServer.getInstance().getPluginManager().unregisterCommand(new report("report", new String[] { "r" }));

		ProxyServer.getInstance().getConsole().sendMessage(new TextComponent("§cLizenz abgelehnt!"));
	}

}
