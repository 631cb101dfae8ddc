package com.evrerex.does.speedearning.Dao;

/**
 * One follow-up of a lead.
 */
public class EnquiryDetailDAO {
    private String leadid, eStage, eStatusid, eStatus, eRemark, eDate, syslogin_id, eActionby, eTime;

    public void setLeadid(String leadid) {
        this.leadid = leadid;
    }

    public String geteStage() {
        return eStage;
    }

    public void seteStage(String eStage) {
        this.eStage = eStage;
    }

    public void seteStatusid(String eStatusid) {
        this.eStatusid = eStatusid;
    }

    public String geteStatus() {
        return eStatus;
    }

    public void seteStatus(String eStatus) {
        this.eStatus = eStatus;
    }

    public String geteRemark() {
        return eRemark;
    }

    public void seteRemark(String eRemark) {
        this.eRemark = eRemark;
    }

    public String geteDate() {
        return eDate;
    }

    public void seteDate(String eDate) {
        this.eDate = eDate;
    }

    public void setSyslogin_id(String syslogin_id) {
        this.syslogin_id = syslogin_id;
    }

    public String geteActionby() {
        return eActionby;
    }

    public void seteActionby(String eActionby) {
        this.eActionby = eActionby;
    }

    public String geteTime() {
        return eTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }
}
