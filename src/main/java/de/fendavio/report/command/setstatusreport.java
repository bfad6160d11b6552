/*
 * Changes the status of the report the sender currently holds, found in Main.instance.reports by
 * using the sender as the key. COMPLETED closes the report: it is marked, dropped from
 * openReports, announced over Client.channel as a PacketOutReportCompleted, and removed from the
 * holder map. Any other status is stored on the report and announced to every online player with
 * report.acceptreport. The status buttons in the detail view call this command.
 */
package de.fendavio.report.command;

import de.fendavio.netty.Client;
import de.fendavio.netty.packet.PacketRegistry;
import de.fendavio.netty.packet.out.PacketOutReportCompleted;
import de.fendavio.report.main.Main;
import de.fendavio.report.report.OperationType;
import de.fendavio.report.report.Report;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class setstatusreport extends Command
{
  public setstatusreport(String name, String[] aliases)
  {
    super(name, "report.setstatus", aliases);
  }


  public void execute(CommandSender sender, String[] args)
  {
    if(args.length == 1) {
      // valueOf needs the exact constant name, so lowercase input or an unknown name throws
      // IllegalArgumentException and nothing after this line runs.
      OperationType op = OperationType.valueOf(args[0]);
      Report report = Main.instance.reports.get(sender);
      // COMPLETED without a held report falls to the else branch, where report is still null, so
      // the sender gets only the no-ticket message.
      if (op.equals(OperationType.COMPLETED) && report != null) {
        sender.sendMessage(new TextComponent("§5§l§o[INFO] §6Der Auftrag: §c" + Main.instance.reports.get(sender).getTicketId() + " §6ist nun abgeschlossen."));
        Main.instance.reports.get(sender).setOType(OperationType.COMPLETED.name());
        // The report is looked up again through the holder map and removed from openReports by
        // that reference, so it drops out of /listreports.
        Main.instance.openReports.remove(Main.instance.reports.get(sender));
        sender.sendMessage(new TextComponent("§e========================="));
        sender.sendMessage(new TextComponent("§e"));
        sender.sendMessage(new TextComponent("§aDas Ticket ist abgeschlossen!"));
        BaseComponent c = new TextComponent("§a§oKlicke für die offenen Reports!");
        c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
        sender.sendMessage(c);
        sender.sendMessage(new TextComponent("§e"));
        sender.sendMessage(new TextComponent("§e========================="));
        // The packet reads the ticket id through the holder map, so it has to be sent before the
        // map entry is removed on the next line; if the entry were removed first, get would return
        // null here.
        PacketRegistry.sendPacket(Client.channel, new PacketOutReportCompleted(Main.instance.reports.get(sender).getTicketId(), true));
        Main.instance.reports.remove(sender);
      } else {
        if (report != null) {
          report.setOType(op.name());
          // Every online player with the report.acceptreport permission gets the change notice,
          // which includes the sender if they have that permission.
          for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            if (p.hasPermission("report.acceptreport")) {
              p.sendMessage(new TextComponent("§5§l§o[INFO] §6Der Auftrag: §c" + Main.instance.reports.get(sender).getTicketId() + "§4(" + Main.instance.reports.get(sender).getReportedPlayer() + ") " + "§6wurde §6zu §c" + op.name() + " §6geändert."));
            }
          }

          sender.sendMessage(new TextComponent("§e========================="));
          sender.sendMessage(new TextComponent(""));
          BaseComponent c = new TextComponent("§a§oKlicke für die offenen Reports!");
          c.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/listreports"));
          sender.sendMessage(new TextComponent(""));
          sender.sendMessage(c);
          sender.sendMessage(new TextComponent(""));
          sender.sendMessage(new TextComponent("§e========================="));
        } else {
          sender.sendMessage(new TextComponent("§cDu hast derzeit kein Ticket."));
        }
      }
    }
  }
}
