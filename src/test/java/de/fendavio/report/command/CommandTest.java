/*
 * Runs the plugin's commands against mocked players and checks the messages they receive, the
 * packets written to Client.channel and the report lists in Main. Each test starts from setUp:
 * Alice has no permissions, Team and Other may accept reports, and one waiting ticket, abc1234, is
 * open from Alice against Bob on lobby.
 */
package de.fendavio.report.command;

import static de.fendavio.MockProxy.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import de.fendavio.netty.Client;
import de.fendavio.report.main.Main;
import de.fendavio.report.report.Report;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CommandTest {

	EmbeddedChannel channel;
	ProxiedPlayer alice;
	ProxiedPlayer team;
	ProxiedPlayer other;
	Report report;

	@BeforeEach
	public void setUp() {
		main();
		channel = new EmbeddedChannel();
		// Outgoing packets collect in this channel for sent() to decode.
		Client.channel = channel;
		alice = player("Alice");
		team = player("Team", "report.acceptreport");
		other = player("Other", "report.acceptreport");
		when(PROXY.getPlayers()).thenReturn(List.of(alice, team, other));
		report = new Report("Alice", "Bob", "lobby", "HACKING", "abc1234", "WAITING");
		Main.instance.openReports.add(report);
	}

	private static String line(List<String> said, String start) {
		// Returns the first message starting with the prefix, or null when there is none.
		return said.stream().filter(s -> s.startsWith(start)).findFirst().orElse(null);
	}

	@Test
	public void reportSendsANewWaitingTicketWithTheSendersServer() {
		// Makes Bob known to PROXY, so the command finds the target online.
		player("Bob");
		// Deep stubs let the sender's current server name be fixed in one chain.
		when(alice.getServer().getInfo().getName()).thenReturn("lobby");
		new report("report", new String[] { "r" }).execute(alice, new String[] { "Bob", "hacking" });
		List<Object> sent = sent(channel);
		// Packet 4 carries the reporter, the target, a 7-character ticket id, the reason in upper
		// case, status WAITING, the date, the time and the server.
		assertEquals(List.of(4, "Alice", "Bob"), sent.subList(0, 3));
		assertTrue(((String) sent.get(3)).matches("[A-Za-z0-9]{7}"));
		assertEquals(List.of("HACKING", "WAITING"), sent.subList(4, 6));
		assertTrue(((String) sent.get(6)).matches("\\d\\d-\\d\\d-\\d{4}"));
		assertTrue(((String) sent.get(7)).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("lobby", sent.get(8));
		assertEquals(List.of("§aDu hast den Spieler erfolgreich reported."), said(alice));
	}

	@Test
	public void reportRefusesAWrongReasonAnOfflineTargetAndWrongArguments() {
		player("Bob");
		report command = new report("report", new String[] { "r" });
		// Three failures in turn: an unknown reason, a player PROXY does not know, and a missing
		// reason.
		command.execute(alice, new String[] { "Bob", "kekse" });
		command.execute(alice, new String[] { "Nobody", "spam" });
		command.execute(alice, new String[] { "Bob" });
		List<String> said = said(alice);
		assertTrue(said.get(0).startsWith("§cFalscher Grund! \n§aGründe: HACKING, "));
		assertEquals("§cDer Spieler ist nicht online.", said.get(1));
		assertTrue(said.get(2).startsWith("§c/report [Spieler] [Grund]"));
		// None of the three may send a packet.
		assertNull(channel.readOutbound());
	}

	@Test
	public void listreportsShowsLookedReportsInGold() {
		Report looked = new Report("Carl", "Dan", "lobby", "SPAM", "def5678", "LOOKED");
		Main.instance.openReports.add(looked);
		new listreports("listreports", new String[] { "lp" }).execute(team, new String[0]);
		List<String> said = said(team);
		// Each line links to /detailreport for its ticket, and the status is shown in green (§a)
		// for WAITING and gold (§6) for LOOKED.
		assertTrue(said.contains("§e> §babc1234 §e-> §cHACKING §c(§a§lWAITING§c) §e-> §cBob §e< -> /detailreport abc1234"));
		assertTrue(said.contains("§e> §bdef5678 §e-> §cSPAM §c(§6§lLOOKED§c) §e-> §cDan §e< -> /detailreport def5678"));
	}

	@Test
	public void detailreportOffersAcceptWarningOrStatusByHolder() {
		detailreport command = new detailreport("detailreport", new String[] { "dr" });
		// Upper-case input still finds the lower-case ticket.
		command.execute(team, new String[] { "ABC1234" });
		assertNotNull(line(said(team), "§4§l[Ticket annehmen!] -> /accept abc1234"));

		// Other now holds the ticket: Team gets the warning, while Other gets the status buttons
		// and no warning.
		Main.instance.reports.put(other, report);
		command.execute(team, new String[] { "abc1234" });
		command.execute(other, new String[] { "abc1234" });
		assertNotNull(line(said(team), "§4§l§oDAS TICKET WIRD BEREITS"));
		assertEquals("§6§o§l[ANGESCHAUT] <-> §a§o§l[ABGESCHLOSSEN] -> /setstatusreport LOOKED -> /setstatusreport COMPLETED",
				line(said(other), "§6§o§l[ANGESCHAUT]"));
		assertNull(line(said(other), "§4§l§oDAS TICKET"));
	}

	@Test
	public void acceptClaimsTheTicketTellsTheTeamAndConnects() {
		ServerInfo lobby = mock(ServerInfo.class);
		when(PROXY.getServerInfo("lobby")).thenReturn(lobby);
		// Accepting records Team as the holder, tells the other permitted player, connects Team to
		// the ticket's server and shows the status buttons.
		new accept_COMMAND("accept", new String[] { "acc" }).execute(team, new String[] { "abc1234" });
		assertSame(report, Main.instance.reports.get(team));
		assertTrue(said(other).contains("§5§l§o[INFO] §6Der Auftrag: §cabc1234 §6bearbeitet nun: Team"));
		verify(team).connect(lobby);
		assertNotNull(line(said(team), "§6§o§l[ANGESCHAUT] <-> §a§o§l[ABGESCHLOSSEN] -> /setstatusreport LOOKED"));
	}

	@Test
	public void acceptRefusesUnknownSecondAndHeldTickets() {
		accept_COMMAND command = new accept_COMMAND("accept", new String[] { "acc" });
		// This id matches no open report.
		command.execute(team, new String[] { "zzz9999" });
		assertNotNull(line(said(team), "§cDieses Ticket existiert nicht!"));

		command.execute(team, new String[] { "abc1234" });
		Main.instance.openReports.add(new Report("Carl", "Dan", "lobby", "SPAM", "def5678", "WAITING"));
		// A second ticket is refused while Team still holds the first.
		command.execute(team, new String[] { "def5678" });
		assertNotNull(line(said(team), "§cBitte bearbeite erst dein"));
		assertSame(report, Main.instance.reports.get(team));

		// Other asks for Team's ticket and sees the warning and the creator, but no status
		// buttons, and is not recorded as a holder.
		command.execute(other, new String[] { "abc1234" });
		assertNotNull(line(said(other), "§4§l§oDAS TICKET WIRD BEREITS"));
		assertEquals("§cTicket Ersteller: §4§lAlice", line(said(other), "§cTicket Ersteller"));
		assertNull(line(said(other), "§6§o§l[ANGESCHAUT]"));
		assertFalse(Main.instance.reports.containsKey(other));
	}

	@Test
	public void setstatusLookedTellsTheTeamAndCompletedClosesTheTicket() {
		setstatusreport command = new setstatusreport("setstatusreport", new String[] { "ssr" });
		command.execute(team, new String[] { "LOOKED" });
		command.execute(team, new String[] { "COMPLETED" });
		// Without a held ticket, both statuses answer only with the same refusal.
		assertEquals(List.of("§cDu hast derzeit kein Ticket.", "§cDu hast derzeit kein Ticket."), said(team));

		Main.instance.reports.put(team, report);
		command.execute(team, new String[] { "LOOKED" });
		// LOOKED informs the other team member of the ticket id, the reported player and the new
		// status.
		assertTrue(said(other).contains("§5§l§o[INFO] §6Der Auftrag: §cabc1234§4(Bob) §6wurde §6zu §cLOOKED §6geändert."));

		command.execute(team, new String[] { "COMPLETED" });
		// COMPLETED sends packet 5 with the ticket id and true, then drops the ticket from the
		// open list and the holder map.
		assertEquals(List.of(5, "abc1234", true), sent(channel));
		assertFalse(Main.instance.openReports.contains(report));
		assertFalse(Main.instance.reports.containsKey(team));
		assertTrue(said(team).contains("§aDas Ticket ist abgeschlossen!"));
	}

}
