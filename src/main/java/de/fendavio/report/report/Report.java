/*
 * Holds one report: who reported whom, on which server, the reason, the ticket id, and a status
 * that can change later. The status is passed as a string and converted by OperationType.valueOf,
 * both in the constructor and in setOType.
 */
package de.fendavio.report.report;

public class Report {

    private String playerHasReported;
    private String reportedPlayer;
    private String server;
    private String type;
    private String ticketId;
    private OperationType oType;
    private String date;
    private String time;

    public Report(String playerHasReported, String reportedPlayer, String server, String type, String ticketId, String oType) {
        this.playerHasReported = playerHasReported;
        this.reportedPlayer = reportedPlayer;
        this.server = server;
        // The reason is stored as given; nothing here checks it against ReportType.
        this.type = type;
        this.ticketId = ticketId;
        this.oType = OperationType.valueOf(oType);
        // Date and time come from SimpleUtils when the object is created, not from any argument.
        this.date = new SimpleUtils().getDate();
        this.time = new SimpleUtils().getTime();
    }

    public String getPlayerHasReported() {
        return playerHasReported;
    }

    public String getReportedPlayer() {
        return reportedPlayer;
    }

    public String getServer() {
        return server;
    }

    public String getType() {
        return type;
    }

    public String getTicketId() {
        return ticketId;
    }

    public OperationType getOType() {
        return oType;
    }

    public void setOType(String oType) {
        this.oType = OperationType.valueOf(oType);
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
