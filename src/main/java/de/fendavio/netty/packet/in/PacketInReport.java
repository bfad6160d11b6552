/*
 * Receives a new report ticket from the report server and shows it to staff on this proxy. read
 * fills the eight strings in wire order. handle builds a Report and drops it if its ticket id is
 * already open or held in the reports map; otherwise it adds it to the open list. Each online
 * player with report.receivereport who holds no report gets a chat block with clickable join,
 * accept and list actions.
 */
package de.fendavio.netty.packet.in;

import de.fendavio.netty.DataSerializer;
import de.fendavio.netty.packet.Packet;
import de.fendavio.report.main.Main;
import de.fendavio.report.report.Report;
import de.fendavio.report.report.SimpleUtils;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PacketInReport extends Packet {

	
	String playerHasReported;
	String reportedPlayer;
	String ticketId;
	String reportType;
	String oType;
	String date;
	String time;
	String server;

	/**
	 * The order of these reads must match the order the strings are written on the wire, or every
	 * field shifts.
	 */
	@Override
	public void read(DataSerializer data) {
		this.playerHasReported = data.readString();
		this.reportedPlayer = data.readString();
		this.ticketId = data.readString();
		this.reportType = data.readString();
		this.oType = data.readString();
		this.date = data.readString();
		this.time = data.readString();
		this.server = data.readString();
		
	}

	@Override
	public void write(DataSerializer data) {
		
	}

	@Override
	public void handle() {
		Report report = new Report(playerHasReported, reportedPlayer, server, reportType, ticketId, oType);
		// Ignore tickets that are already open or being handled
		for(Report r : Main.instance.openReports) {
			// Ticket ids are compared case-insensitively, so ab12 and AB12 count as the same
			// ticket.
			if(r.getTicketId().equalsIgnoreCase(report.getTicketId())) return;
		}
		// reports is keyed by player, so each value is a ticket a player already holds.
		for(ProxiedPlayer p : Main.instance.reports.keySet()) {
			Report r = Main.instance.reports.get(p);
			if(r.getTicketId().equalsIgnoreCase(report.getTicketId())) return;
		}
		Main.instance.a = false;
		Main.instance.openReports.add(report);
		for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
			if(!p.hasPermission("report.receivereport")) continue;
			// Players who already hold a report get no broadcast for the new one.
			if(Main.instance.reports.containsKey(p)) continue;
			p.sendMessage(new TextComponent(new SimpleUtils().clearString()));
			p.sendMessage(new TextComponent("§e==========================="));
			p.sendMessage(new TextComponent("§eEin neuer Report:"));
			p.sendMessage(new TextComponent(""));
			p.sendMessage(new TextComponent("§cTicketID: §4§l" + report.getTicketId()));
			p.sendMessage(new TextComponent("§cTicket Ersteller: §4§l" + report.getPlayerHasReported()));
			p.sendMessage(new TextComponent(""));
			p.sendMessage(new TextComponent("§eReporteter Spieler: §c§l" + report.getReportedPlayer()));
			p.sendMessage(new TextComponent("§eReport Typ: §c§l" + report.getType()));
			BaseComponent b = new TextComponent("§b" + report.getServer());
			// Clicking the server name runs /server with the report's server name and moves the
			// player there.
			b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/server " + report.getServer()));
			b.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§cKlicke zum Joinen!")));
			TextComponent n = new TextComponent("§eServer: ");
			n.addExtra(b);
			p.sendMessage(n);
			p.sendMessage(new TextComponent(""));
			p.sendMessage(new TextComponent("§6Vorgang: §a§l§o" + report.getOType()));
			p.sendMessage(new TextComponent("§6Datum: §e" + report.getDate() + " / " + report.getTime()));
			p.sendMessage(new TextComponent(""));
			BaseComponent a = new TextComponent("§4§l[Ticket annehmen!]");
			// The accept button carries this ticket's id, so /accept receives exactly this ticket.
			a.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accept " + report.getTicketId()));
			p.sendMessage(a);
			p.sendMessage(new TextComponent(""));
			// The new report is already in openReports, so size minus one counts the others: with
			// three open the line reports 2 more, and with one it says none remain.
			BaseComponent h = new TextComponent(
					(Main.instance.openReports.size() - 1) == 0 ? "§aEs sind keine weiteren Reports vorhanden§a!"
							: "§aEs sind noch §6" + (Main.instance.openReports.size() - 1) + " offene Reports§a!");
			h.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
			h.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§aKlicke zum sehen")));
			p.sendMessage(new TextComponent(h));
			p.sendMessage(new TextComponent(""));
			p.sendMessage(new TextComponent("§e==========================="));
		}
	}

}
