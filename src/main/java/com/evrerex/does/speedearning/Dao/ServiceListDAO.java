package com.evrerex.does.speedearning.Dao;

/**
 * One row of the service list: a service's id, name and duration, with its remark and who added it when.
 */
public class ServiceListDAO extends ServiceSpinnerDAO {
    private String remark, add_sysloginid, add_date;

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
