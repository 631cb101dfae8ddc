package com.evrerex.does.speedearning.Dao;

/**
 * One entry of a spinner of ids and names: lead stages, or services where a fragment lists them so.
 */
public class StageSpinnerDAO {
    private String stageid, stagename;

    public String getStageid() {
        return stageid;
    }

    public void setStageid(String stageid) {
        this.stageid = stageid;
    }

    public String getStagename() {
        return stagename;
    }

    public void setStagename(String stagename) {
        this.stagename = stagename;
    }
}
