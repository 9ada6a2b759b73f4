/*
 * Holds one report's fields for the code that lists and handles reports. It does no checking and
 * no saving of its own, so a status, assignee or closing recorded through the setters lasts only
 * if the caller writes the object back.
 */
package ru.landaNia.admin.report;

/**
 * One player report as stored in reports.db. Reporter, target, reason and date are fixed; the
 * status and the handling fields change as staff work on it.
 */
public class Report {

    /**
     * Nothing here limits which status may follow which, so any value can be set from any other.
     */
    public enum Status {
        NEW,
        IN_PROGRESS,
        CLOSED,
        DENIED
    }

    private final int id;
    private final String reporter;
    private final String target;
    private final String reason;
    private final String date;
    private Status status;
    private String assignedTo;
    private String closedBy;
    private String closedReason;

    /**
     * Each argument is stored exactly as passed. Nothing is checked, so a null handling field or a
     * null status is kept and returned by its getter.
     */
    public Report(int id, String reporter, String target, String reason, String date, Status status,
                  String assignedTo, String closedBy, String closedReason) {
        this.id = id;
        this.reporter = reporter;
        this.target = target;
        this.reason = reason;
        this.date = date;
        this.status = status;
        this.assignedTo = assignedTo;
        this.closedBy = closedBy;
        this.closedReason = closedReason;
    }

    public int getId() { return id; }
    public String getReporter() { return reporter; }
    public String getTarget() { return target; }
    public String getReason() { return reason; }
    public String getDate() { return date; }
    public Status getStatus() { return status; }
    public String getAssignedTo() { return assignedTo; }
    public String getClosedBy() { return closedBy; }
    public String getClosedReason() { return closedReason; }

    /**
     * These four setters change the object in memory only.
     */
    public void setStatus(Status status) { this.status = status; }
    public void setAssignedTo(String assignedTo) { this.assignedTo = assignedTo; }
    public void setClosedBy(String closedBy) { this.closedBy = closedBy; }
    public void setClosedReason(String closedReason) { this.closedReason = closedReason; }
}
