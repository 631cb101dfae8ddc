package com.evrerex.does.speedearning.Dao;

/**
 * One entry of a service spinner.
 */
public class ServiceSpinnerDAO {
    private String serviceid, servicename, duration;

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
