/*
 * Status values a report can hold: waiting, looked, completed.
 */
package de.fendavio.report.report;

public enum OperationType {

    WAITING,
    LOOKED,
    COMPLETED

}
