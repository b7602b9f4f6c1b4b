/*
 * A plain holder with no setters whose fields are package-visible. The constructor takes four
 * Strings in order username, logo, pk, status.
 */
package me.braderio.app.database;

/**
 * In-memory form of one row of the reports table. status is stored in the dsc column.
 */
public class ReportClass {

    String   username;
    String   logo;
    String   pk;
    String   status;

    public ReportClass(String username, String logo, String pk, String status) {
        this.username = username;
        this.logo = logo;
        this.pk = pk;
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public String getLogo() {
        return logo;
    }

    public String getPk() {
        return pk;
    }

    public String getStatus() {
        return status;
    }
}
