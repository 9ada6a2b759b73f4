/*
 * Stores player reports in an SQLite file in the plugin's data folder and tracks each report from
 * creation to closing. The constructor opens the connection, creates the table if it is absent and
 * then imports any old reports.yml, in that order, because the import writes into the table.
 * Assign, close and deny each load a row through getReport, change the status and staff fields on
 * the Report object, and write those fields back with updateReport. Report cooldowns live only in
 * an in-memory map that createReport fills and the two cooldown methods read, so they reset when
 * the manager is rebuilt.
 */
package ru.landaNia.admin.report;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

import ru.landaNia.admin.AdminTools;

public class ReportManager {

    private final AdminTools plugin;
    /**
     * Opened once in the constructor and shared by every query until close is called.
     */
    private Connection connection;
    /**
     * Gives the stored date text as two-digit day, month, hour and minute with a four-digit year,
     * for example 07.03.YYYY 09:05.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Keys are "reporter:target" in lower case; values are the millisecond time of the last
     * createReport for that pair.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();

    public ReportManager(AdminTools plugin) {
        this.plugin = plugin;
        connect();
        createTable();
        migrateFromYamlIfNeeded();
    }

    private void connect() {
        try {
            // Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");
            File dbFile = new File(plugin.getDataFolder(), "reports.db");
            // SQLite creates reports.db here if it does not exist yet.
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        } catch (Exception e) {
            plugin.getLogger().severe("Could not open reports.db: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void createTable() {
        // Every column except id is TEXT; status holds Report.Status names, and unset staff fields
        // are stored as empty strings rather than NULL.
        String sql = "CREATE TABLE IF NOT EXISTS reports ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "reporter TEXT,"
                + "target TEXT,"
                + "reason TEXT,"
                + "date TEXT,"
                + "status TEXT,"
                + "assigned_to TEXT,"
                + "closed_by TEXT,"
                + "closed_reason TEXT"
                + ")";
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time import of the old reports.yml into the SQLite table, preserving all reported players,
     * history and statuses. Renames reports.yml to reports.yml.migrated so it isn't re-imported.
     */
    private void migrateFromYamlIfNeeded() {
        File oldFile = new File(plugin.getDataFolder(), "reports.yml");
        if (!oldFile.exists()) return;

        YamlConfiguration data = YamlConfiguration.loadConfiguration(oldFile);
        if (!data.contains("reports")) {
            // With no reports section there is nothing to import, and renaming the file stops this
            // check from running again on later starts.
            oldFile.renameTo(new File(plugin.getDataFolder(), "reports.yml.migrated"));
            return;
        }

        int migrated = 0;
        String sql = "INSERT INTO reports (reporter, target, reason, date, status, assigned_to, closed_by, closed_reason) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            // Each YAML entry becomes a new row with a fresh AUTOINCREMENT id, and the YAML key is
            // not kept. Missing fields get defaults, and the status default must be a
            // Report.Status name because fromResultSet parses it with valueOf. The rows go in as
            // one transaction, so a failed import leaves none behind to be imported twice.
            connection.setAutoCommit(false);
            for (String id : data.getConfigurationSection("reports").getKeys(false)) {
                String path = "reports." + id;
                ps.setString(1, data.getString(path + ".reporter", "Unknown"));
                ps.setString(2, data.getString(path + ".target", "Unknown"));
                ps.setString(3, data.getString(path + ".reason", "No reason"));
                ps.setString(4, data.getString(path + ".date", "N/A"));
                ps.setString(5, data.getString(path + ".status", "NEW"));
                ps.setString(6, data.getString(path + ".assigned_to", ""));
                ps.setString(7, data.getString(path + ".closed_by", ""));
                ps.setString(8, data.getString(path + ".closed_reason", ""));
                ps.executeUpdate();
                migrated++;
            }
            connection.commit();
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to migrate reports.yml to SQLite: " + e.getMessage());
            e.printStackTrace();
            try { connection.rollback(); } catch (SQLException ignored) { }
            // Returning before the rename leaves reports.yml in place, so the import is tried
            // again on the next start.
            return;
        } finally {
            // Restores auto-commit so single statements in the other methods commit on their own.
            try { connection.setAutoCommit(true); } catch (SQLException ignored) { }
        }

        plugin.getLogger().info("Migrated " + migrated + " report(s) from reports.yml into reports.db.");
        // Reached only after a committed import, so a renamed file means its rows are in the
        // table.
        oldFile.renameTo(new File(plugin.getDataFolder(), "reports.yml.migrated"));
    }

    /**
     * Checks isClosed first, so a second call does nothing.
     */
    public void close() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lower-casing both names makes "Steve" and "steve" share one cooldown. Multiplying by 1000L
     * keeps the math in long. Example: cooldown 60 and a report 45 000 ms ago gives 45000 < 60000,
     * so true.
     */
    public boolean isOnCooldown(String reporter, String target, int cooldownSeconds) {
        String key = reporter.toLowerCase() + ":" + target.toLowerCase();
        Long last = cooldowns.get(key);
        if (last == null) return false;
        return System.currentTimeMillis() - last < cooldownSeconds * 1000L;
    }

    /**
     * Elapsed time is floored to whole seconds, so the remainder rounds up. With cooldown 60 and
     * 59 500 ms elapsed, elapsed is 59 and 1 second is left. Math.max returns 0 once the cooldown
     * has passed.
     */
    public long getRemainingCooldownSeconds(String reporter, String target, int cooldownSeconds) {
        String key = reporter.toLowerCase() + ":" + target.toLowerCase();
        Long last = cooldowns.get(key);
        if (last == null) return 0;
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        return Math.max(0, cooldownSeconds - elapsed);
    }

    public int getActiveReportCount(String reporter) {
        // LOWER on the column and toLowerCase on the argument make the reporter match
        // case-insensitive. Only NEW and IN_PROGRESS count as active. Any SQL error yields 0.
        String sql = "SELECT COUNT(*) FROM reports WHERE LOWER(reporter) = ? AND (status = 'NEW' OR status = 'IN_PROGRESS')";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, reporter.toLowerCase());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Report createReport(String reporter, String target, String reason) {
        String key = reporter.toLowerCase() + ":" + target.toLowerCase();
        // The cooldown starts before the insert, so the pair is on cooldown even if the insert
        // fails.
        cooldowns.put(key, System.currentTimeMillis());

        String date = dateFormat.format(new Date());
        String sql = "INSERT INTO reports (reporter, target, reason, date, status, assigned_to, closed_by, closed_reason) "
                + "VALUES (?, ?, ?, ?, 'NEW', '', '', '')";
        try (PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, reporter);
            ps.setString(2, target);
            ps.setString(3, reason);
            ps.setString(4, date);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // An id of -1 means the driver returned no generated key.
                int id = keys.next() ? keys.getInt(1) : -1;
                return new Report(id, reporter, target, reason, date, Report.Status.NEW, "", "", "");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the caller still gets a Report, but with id -1 and no matching row in the
            // table.
            return new Report(-1, reporter, target, reason, date, Report.Status.NEW, "", "", "");
        }
    }

    public Report getReport(int id) {
        String sql = "SELECT * FROM reports WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns null both when no row has this id and when the query fails.
                return rs.next() ? fromResultSet(rs) : null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Report> getAllReports() {
        List<Report> reports = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so id DESC lists the newest reports first. If an error
        // occurs, the list holds the rows read up to that point.
        String sql = "SELECT * FROM reports ORDER BY id DESC";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                reports.add(fromResultSet(rs));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reports;
    }

    public List<Report> getReportsByStatus(Report.Status status) {
        List<Report> reports = new ArrayList<>();
        String sql = "SELECT * FROM reports WHERE status = ? ORDER BY id DESC";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            // Compares against the enum name, the same form that createReport and updateReport
            // store.
            ps.setString(1, status.name());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    reports.add(fromResultSet(rs));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reports;
    }

    /**
     * Report.Status.valueOf throws IllegalArgumentException for a status text that is not an enum
     * name. The callers catch only SQLException, so that exception passes up through them.
     */
    private Report fromResultSet(ResultSet rs) throws SQLException {
        return new Report(
                rs.getInt("id"),
                rs.getString("reporter"),
                rs.getString("target"),
                rs.getString("reason"),
                rs.getString("date"),
                Report.Status.valueOf(rs.getString("status")),
                rs.getString("assigned_to"),
                rs.getString("closed_by"),
                rs.getString("closed_reason")
        );
    }

    public void updateReport(Report report) {
        // Only these four columns ever change after insert; reporter, target, reason and date keep
        // their first values. An id with no row updates nothing.
        String sql = "UPDATE reports SET status = ?, assigned_to = ?, closed_by = ?, closed_reason = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, report.getStatus().name());
            ps.setString(2, report.getAssignedTo());
            ps.setString(3, report.getClosedBy());
            ps.setString(4, report.getClosedReason());
            ps.setInt(5, report.getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown id returns silently. Assign, close and deny each read the row and write it back
     * as two separate statements.
     */
    public void assignReport(int id, String admin) {
        Report report = getReport(id);
        if (report == null) return;
        report.setStatus(Report.Status.IN_PROGRESS);
        report.setAssignedTo(admin);
        updateReport(report);
    }

    public void closeReport(int id, String admin, String reason) {
        Report report = getReport(id);
        if (report == null) return;
        // Closing leaves assigned_to as it was, so the row still shows who took the report.
        report.setStatus(Report.Status.CLOSED);
        report.setClosedBy(admin);
        report.setClosedReason(reason);
        updateReport(report);
    }

    public void denyReport(int id, String admin, String reason) {
        Report report = getReport(id);
        if (report == null) return;
        // Denial uses the same closed_by and closed_reason columns as closing, so only the status
        // tells the two apart.
        report.setStatus(Report.Status.DENIED);
        report.setClosedBy(admin);
        report.setClosedReason(reason);
        updateReport(report);
    }
}
