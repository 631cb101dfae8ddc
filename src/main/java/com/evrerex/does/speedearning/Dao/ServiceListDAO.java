package com.evrerex.does.speedearning.Dao;

/**
 * One row of the service list.
 */
public class ServiceListDAO {
    private String serviceid, servicename, duration, remark, add_sysloginid, add_date;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAdd_sysloginid(String add_sysloginid) {
        this.add_sysloginid = add_sysloginid;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }
}
