/*
 * Shows the full details of one open report, chosen by ticket id, to the player or console that
 * runs the detail command. It finds the report in Main.instance.openReports. It then scans
 * Main.instance.reports, which maps each handling player to the report they accepted, to pick one
 * of three views: a warning view when someone else holds the ticket, a view with an accept button
 * when nobody holds it, and a view with status buttons when the sender holds it. The buttons run
 * the accept and setstatusreport commands, and a footer link runs listreports.
 */
package de.fendavio.report.command;

import de.fendavio.report.main.Main;
import de.fendavio.report.report.Report;
import de.fendavio.report.report.SimpleUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Proxy command that only senders with the report.detailreport permission may run; the command
 * name and aliases come from whoever registers it.
 */
public class detailreport extends Command
{
  public detailreport(String name, String[] aliases)
  {
    super(name, "report.detailreport", aliases);
  }


  /**
   * Does nothing unless exactly one argument is given, and sends nothing at all when no open
   * report has that id.
   */
  public void execute(CommandSender sender, String[] args)
  {
    if(args.length == 1) {
      for(Report r : Main.instance.openReports) { //Loop through every Report in the List
        if(r.getTicketId().equalsIgnoreCase(args[0])) { //Finds the ticket with the given id
          boolean accepted = false; //True if any player has already accepted this ticket
          // True only if the sender is the holder. It is set only inside the accepted branch, so it
          // implies accepted and the case of it without accepted never happens.
          boolean acceptedBySender = false;
          // Every holder is checked instead of stopping at the first match. The sender check uses
          // object identity, so it holds only when the sender is the same player object that is
          // stored as the map key.
          for(ProxiedPlayer s : Main.instance.reports.keySet()) {
            if(Main.instance.reports.get(s).getTicketId().equalsIgnoreCase(r.getTicketId())) {
              accepted = true;
              if(s == sender) { //Checks if the sender is the one handling this ticket
                acceptedBySender = true;
              }
            }
          }
          // Someone else holds the ticket, so the details are shown under a red warning and no
          // accept button is offered.
          if(accepted && !acceptedBySender) {
            Report report = r;
            CommandSender p = sender;
            p.sendMessage(new TextComponent(new SimpleUtils().clearString()));
            p.sendMessage(new TextComponent("§e==========================="));
            p.sendMessage(new TextComponent("§4§l§oDAS TICKET WIRD BEREITS"));
            p.sendMessage(new TextComponent("§4§l§oBEARBEITET!!!"));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§eEin neuer Report:"));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§cTicketID: §4§l" + r.getTicketId()));
            p.sendMessage(new TextComponent("§cTicket Ersteller: §4§l" + r.getPlayerHasReported()));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§eReporteter Spieler: §c§l" + r.getReportedPlayer()));
            p.sendMessage(new TextComponent("§eReport Typ: §c§l" + r.getType()));
            // The server name is a clickable part that runs /server with that name so staff can
            // join where the report was made. It is appended as an extra to the label so both
            // render on one line.
            BaseComponent b = new TextComponent("§b" + r.getServer());
            b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/server " + r.getServer()));
            b.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§cKlicke zum Joinen!")));
            TextComponent n = new TextComponent("§eServer: ");
            n.addExtra(b);
            p.sendMessage(n);
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§6Vorgang: §a§l§o" + report.getOType()));
            p.sendMessage(new TextComponent("§6Datum: §e" + report.getDate() + " / " + report.getTime()));
            p.sendMessage(new TextComponent(""));
            // The footer counts the other open reports as size minus one, because the shown report
            // is itself in the list. With 3 open reports it reads 2, and with exactly 1 it shows
            // the no-further-reports text instead. Clicking it runs /listreports.
            BaseComponent h = new TextComponent(Main.instance.openReports.size() - 1 == 0 ? "§aEs sind keine weiteren Reports vorhanden§a!" : "§aEs sind noch §6" + (Main.instance.openReports.size() - 1) + " offene Reports§a!");
            h.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
            h.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§aKlicke zum sehen")));
            p.sendMessage(new TextComponent(new BaseComponent []{h}));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§e==========================="));
          } else if(!accepted && !acceptedBySender) {
            Report report = r;
            CommandSender p = sender;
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
            b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/server " + report.getServer()));
            b.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§cKlicke zum Joinen!")));
            TextComponent n = new TextComponent("§eServer: ");
            n.addExtra(b);
            p.sendMessage(n);
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§6Vorgang: §a§l§o" + report.getOType()));
            p.sendMessage(new TextComponent("§6Datum: §e" + report.getDate() + " / " + report.getTime()));
            p.sendMessage(new TextComponent(""));
            // Clicking runs /accept with this report's ticket id, which is what later puts the
            // sender into Main.instance.reports as the holder checked above.
            BaseComponent a = new TextComponent("§4§l[Ticket annehmen!]");
            a.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accept " + report.getTicketId()));
            p.sendMessage(a);
            p.sendMessage(new TextComponent(""));
            BaseComponent h = new TextComponent(Main.instance.openReports.size() - 1 == 0 ? "§aEs sind keine weiteren Reports vorhanden§a!" : "§aEs sind noch §6" + (Main.instance.openReports.size() - 1) + " offene Reports§a!");
            h.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
            h.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§aKlicke zum sehen")));
            p.sendMessage(new TextComponent(new BaseComponent []{h}));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§e==========================="));
          } else if(accepted && acceptedBySender) {
            CommandSender p = sender;
            p.sendMessage(new TextComponent(new SimpleUtils().clearString()));
            p.sendMessage(new TextComponent("§e==========================="));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§cTicketID: §4§l" + r.getTicketId()));
            p.sendMessage(new TextComponent("§cTicket Ersteller: §4§l" + r.getPlayerHasReported()));
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§eReporteter Spieler: §c§l" + r.getReportedPlayer()));
            p.sendMessage(new TextComponent("§eReport Typ: §c§l" + r.getType()));
            BaseComponent b = new TextComponent("§b" + r.getServer());
            b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/server " + r.getServer()));
            b.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§cKlicke zum Joinen!")));
            TextComponent n = new TextComponent("§eServer: ");
            n.addExtra(b);
            p.sendMessage(n);
            p.sendMessage(new TextComponent(""));
            p.sendMessage(new TextComponent("§6Vorgang: §a§l§o" + r.getOType()));
            p.sendMessage(new TextComponent("§6Datum: §e" + r.getDate() + " / " + r.getTime()));
            sender.sendMessage(new TextComponent("§e"));
            sender.sendMessage(new TextComponent("§cBitte wähle den Status des Tickets:"));
            // Both status buttons sit in one component, with the second added as an extra, and
            // each keeps its own click command. They pass LOOKED or COMPLETED to /setstatusreport,
            // which applies the status to the report the sender holds, not to a ticket id.
            BaseComponent d = new TextComponent("§6§o§l[ANGESCHAUT]");
            d.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setstatusreport LOOKED"));
            BaseComponent c = new TextComponent(" <-> §a§o§l[ABGESCHLOSSEN]");
            c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setstatusreport COMPLETED"));
            d.addExtra(c);
            sender.sendMessage(d);
            sender.sendMessage(new TextComponent("§e"));
            p.sendMessage(new TextComponent("§e==========================="));
          }
          // Returning here ends the search after the first report whose id matches, ignoring case,
          // so at most one view is sent.
          return;
        }
      }
    }
  }
}
