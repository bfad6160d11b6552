package de.fendavio.report.report;

/**
 * Fixed set of reasons a player may give for a report.
 */
public enum ReportType {

    HACKING,
    BELEIDIGUNG,
    SPAM,
    WERBUNG,
    TEAMING

}
