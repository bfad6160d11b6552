/*
 * Lets a player report another online player for one of the ReportType reasons. A valid call
 * builds a report with a new seven-character id, the WAITING status, the current date and time and
 * the sender's current server. It sends that report as a PacketOutReport over Client.channel and
 * keeps no copy here. A wrong argument count, an offline target or an unknown reason each gets a
 * message that lists the valid reasons.
 */
package de.fendavio.report.command;

import de.fendavio.netty.Client;
import de.fendavio.netty.packet.PacketRegistry;
import de.fendavio.netty.packet.out.PacketOutReport;
import de.fendavio.report.report.OperationType;
import de.fendavio.report.report.RandomString;
import de.fendavio.report.report.ReportType;
import de.fendavio.report.report.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class report extends Command
{
  public report(String name, String[] aliases)
  {
    // A null permission means the proxy runs this command for every sender without a permission
    // check.
    super(name, null, aliases);
  }
  public void execute(CommandSender sender, String[] args)
  {
    if (args.length == 2) {
      if (ProxyServer.getInstance().getPlayer(args[0]) != null) {
        List<String> list = new ArrayList<>();
        for (ReportType type : ReportType.values()) {
          list.add(type.name());
        }

        // The reason is upper-cased before it is matched against the enum names, so a reason in
        // any letter case is accepted.
        if (list.contains(args[1].toUpperCase())) {
          // Packet fields in order: reporter name, reported name, random id, reason, status, date,
          // time, and the name of the server the sender is on.
          PacketRegistry.sendPacket(Client.channel, new PacketOutReport(sender.getName(), args[0], new RandomString(7).nextString(), ReportType.valueOf(args[1].toUpperCase()).name(), OperationType.WAITING.name(), new SimpleUtils().getDate(), new SimpleUtils().getTime(), ((ProxiedPlayer) sender).getServer().getInfo().getName()));
          sender.sendMessage(new TextComponent("§aDu hast den Spieler erfolgreich reported."));
        } else {
          // The reason list ends with a trailing separator: for constants A and B it reads "A, B,
          // ".
          String s = "";
          for (String k : list) {
            s = s + k + ", ";
          }
          sender.sendMessage(new TextComponent("§cFalscher Grund! \n§aGründe: " + s));
        }
      } else {
        sender.sendMessage(new TextComponent("§cDer Spieler ist nicht online."));
      }
    } else {
      List<String> list = new ArrayList<>();
      for (ReportType type : ReportType.values()) {
        list.add(type.name());
      }
      String s = "";
      for (String k : list) {
        s = s + k + ", ";
      }
      sender.sendMessage(new TextComponent("§c/report [Spieler] [Grund] \n§aGründe: " + s));
    }
  }
}
