package com.evrerex.does.speedearning.Dao;

/**
 * One entry of the follow-up status spinner.
 */
public class StatusSpinnerDAO {
    private String statusid, statusname;

    public String getStatusid() {
        return statusid;
    }

    public void setStatusid(String statusid) {
        this.statusid = statusid;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }
}
