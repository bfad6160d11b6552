/*
 * Lists every report in Main.instance.openReports to the sender, one clickable line each, between
 * separator lines. Each line shows the ticket id, report type, status and reported player.
 * Clicking a line runs /detailreport with that id, which opens the detail view for that report.
 */
package de.fendavio.report.command;

import de.fendavio.report.main.Main;
import de.fendavio.report.report.OperationType;
import de.fendavio.report.report.Report;
import de.fendavio.report.report.SimpleUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class listreports extends Command
{
  public listreports(String name, String[] aliases)
  {
    super(name, "report.listreports", aliases);
  }


  public void execute(CommandSender sender, String[] args)
  {
    // Any argument makes the command send nothing. An empty list still prints the header, the hint
    // and the closing line.
    if (args.length == 0) {
      sender.sendMessage(new TextComponent(new SimpleUtils().clearString()));
      sender.sendMessage(new TextComponent("§e========================="));
      sender.sendMessage(new TextComponent("§aOffene Reports:"));
      sender.sendMessage(new TextComponent(""));
      for (Report report : Main.instance.openReports) {
        // Reports in the LOOKED status show their status in gold (§6), and all others show it in
        // green (§a); the two branches differ only in that colour code.
        if (report.getOType().equals(OperationType.LOOKED)) {
          BaseComponent b = new TextComponent("§e> §b" + report.getTicketId() + " §e-> §c" + report.getType() + " §c(§6§l" + report.getOType() + "§c) §e-> §c" + report.getReportedPlayer() + " §e<");
          b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/detailreport " + report.getTicketId()));
          sender.sendMessage(b);
        } else {
          BaseComponent b = new TextComponent("§e> §b" + report.getTicketId() + " §e-> §c" + report.getType() + " §c(§a§l" + report.getOType() + "§c) §e-> §c" + report.getReportedPlayer() + " §e<");
          b.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/detailreport " + report.getTicketId()));
          sender.sendMessage(b);
        }
      }
      sender.sendMessage(new TextComponent(""));
      sender.sendMessage(new TextComponent("§a§oKlicke für Details!"));
      sender.sendMessage(new TextComponent(""));
      sender.sendMessage(new TextComponent("§e========================="));
    }
  }
}
