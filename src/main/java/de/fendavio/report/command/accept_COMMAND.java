/*
 * Lets a player with report.acceptreport claim an open report by ticket id. The id is matched
 * against Main.instance.openReports, and the shared Main.instance.reports map, keyed by player
 * with the report each one is handling, decides the outcome: a sender who already holds a report
 * is told to finish it first, a report held by someone is shown with its details instead of being
 * claimed, and otherwise the sender is stored as its handler. A claim is announced to permitted
 * players, moves the sender to the report's server if that server is registered, and offers
 * clickable status buttons. Unknown ids get a link to /listreports.
 */
package de.fendavio.report.command;

import de.fendavio.report.main.Main;
import de.fendavio.report.report.Report;
import de.fendavio.report.report.SimpleUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class accept_COMMAND extends Command
{
  public accept_COMMAND(String name, String[] aliases)
  {
    // BungeeCord enforces the permission node passed here before execute runs, and the same node
    // selects who hears the claim announcement below.
    super(name, "report.acceptreport", aliases);
  }
  
  public void execute(CommandSender sender, String[] args)
  {
    // Expects exactly one argument, the ticket id; with zero or several arguments nothing is sent
    // back.
    if (args.length == 1)
    {
      // Stays false unless some open report matches, which selects the 'ticket does not exist'
      // reply at the end.
      boolean found = false;
      for (Report r : Main.instance.openReports) {
        // Ids compare case-insensitively, so typing ab12 claims a report stored as AB12.
        if (r.getTicketId().equalsIgnoreCase(args[0]))
        {
          found = true;
          // A player can hold only one report at a time because the map keys on the player; the
          // sender is told to finish the current ticket and offered /listreports instead of
          // claiming a second one.
          if (Main.instance.reports.containsKey(sender))
          {
            BaseComponent c = new TextComponent("§a§oKlicke für die offenen Reports!");
            c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
            
            sender.sendMessage(new TextComponent(new SimpleUtils().clearString()));
            sender.sendMessage(new TextComponent("§e========================="));
            sender.sendMessage(new TextComponent("§e"));
            sender.sendMessage(new TextComponent("§cBitte bearbeite erst dein"));
            sender.sendMessage(new TextComponent("§caktuelles Ticket."));
            sender.sendMessage(c);
            sender.sendMessage(new TextComponent("§e"));
            sender.sendMessage(new TextComponent("§e========================="));
            return;
          }
          // Someone already holds this exact report, so it is displayed rather than reassigned;
          // the method returns after either display, so the put below is skipped.
          if (Main.instance.reports.containsValue(r))
          {
            // checks whether a player already holds a report with this ticket id
            boolean accepted = false;
            // Scans every handler's report for the same id; accepted picks the warning display
            // over the one with status buttons.
            for (ProxiedPlayer s : Main.instance.reports.keySet()) {
              if (Main.instance.reports.get(s).getTicketId().equalsIgnoreCase(r.getTicketId())) {
                accepted = true;
              }
            }
            if (accepted)
            {
              ProxiedPlayer p = (ProxiedPlayer)sender;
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
              BaseComponent b = new TextComponent("§b" + r.getServer());
              b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/server " + r.getServer()));
              b.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§cKlicke zum Joinen!")));
              TextComponent n = new TextComponent("§eServer: ");
              n.addExtra(b);
              p.sendMessage(n);
              p.sendMessage(new TextComponent(""));
              p.sendMessage(new TextComponent("§6Vorgang: §a§l§o" + r.getOType()));
              p.sendMessage(new TextComponent("§6Datum: §e" + r.getDate() + " / " + r.getTime()));
              p.sendMessage(new TextComponent(""));
              
              // Subtracts the report being shown from the count, so with 4 open reports the line
              // reads 3 more, and with 1 open report it switches to the 'no further reports' text.
              int msgs = Main.instance.openReports.size() - 1;
              BaseComponent h = new TextComponent(msgs == 0 ? "§aEs sind keine weiteren Reports vorhanden§a!" : "§aEs sind noch §6" + msgs + " offene Reports§a!");
              h.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
              h.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("§aKlicke zum sehen")));
              p.sendMessage(new TextComponent(new BaseComponent[] { h }));
              
              p.sendMessage(new TextComponent(""));
              p.sendMessage(new TextComponent("§e==========================="));
            }
            else
            {
              // Shows the same details as above but, instead of the warning, ends with the
              // clickable status choice.
              ProxiedPlayer p = (ProxiedPlayer)sender;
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
              
              // The two buttons form one line because c is attached as an extra of d; each click
              // runs /setstatusreport with LOOKED or COMPLETED.
              BaseComponent d = new TextComponent("§6§o§l[ANGESCHAUT]");
              d.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setstatusreport LOOKED"));
              BaseComponent c = new TextComponent(" <-> §a§o§l[ABGESCHLOSSEN]");
              c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setstatusreport COMPLETED"));
              d.addExtra(c);
              sender.sendMessage(d);
              
              sender.sendMessage(new TextComponent("§e"));
              p.sendMessage(new TextComponent("§e==========================="));
            }
            return;
          }
          // Recording the sender as handler is what later makes both the one-report check and the
          // already-held check above fire for this ticket.
          Main.instance.reports.put((ProxiedPlayer)sender, r);
          
          sender.sendMessage(new TextComponent("§a§l§oDu hast den Auftrag: §c" + args[0] + " §a§l§oangenommen."));
          // Every online player with the accept permission is told who took the ticket, which
          // includes the sender.
          for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            if (p.hasPermission("report.acceptreport")) {
              p.sendMessage(new TextComponent("§5§l§o[INFO] §6Der Auftrag: §c" + args[0] + " §6bearbeitet nun: " + sender.getName()));
            }
          }
          // getServerInfo yields null for a name the proxy does not know, so the sender only
          // switches servers when the report's server is registered; the status buttons follow
          // either way.
          if (ProxyServer.getInstance().getServerInfo(r.getServer()) != null) {
            ((ProxiedPlayer)sender).connect(ProxyServer.getInstance().getServerInfo(r.getServer()));
          }
          sender.sendMessage(new TextComponent("§e==================================="));
          sender.sendMessage(new TextComponent("§e"));
          sender.sendMessage(new TextComponent("§cBitte wähle den Status des Tickets:"));
          
          BaseComponent d = new TextComponent("§6§o§l[ANGESCHAUT]");
          d.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setstatusreport LOOKED"));
          BaseComponent c = new TextComponent(" <-> §a§o§l[ABGESCHLOSSEN]");
          c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/setstatusreport COMPLETED"));
          d.addExtra(c);
          sender.sendMessage(d);
          
          sender.sendMessage(new TextComponent("§e"));
          sender.sendMessage(new TextComponent("§e==================================="));
        }
      }
      // Reached only when no open report had this id; the clickable line runs /listreports to show
      // the valid ones.
      if (!found)
      {
        BaseComponent c = new TextComponent("§a§oKlicke für die offenen Reports!");
        c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
        
        sender.sendMessage(new TextComponent(new SimpleUtils().clearString()));
        sender.sendMessage(new TextComponent("§e========================="));
        sender.sendMessage(new TextComponent("§e"));
        sender.sendMessage(new TextComponent("§cDieses Ticket existiert nicht!"));
        sender.sendMessage(c);
        sender.sendMessage(new TextComponent("§e"));
        sender.sendMessage(new TextComponent("§e========================="));
      }
    }
  }
}
