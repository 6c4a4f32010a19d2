package com.zallavia.main.common.bean;

/**
 * The release the server offers: its version, the update text and whether it must be installed.
 * needUpdate is worked out on the phone (AppMarketUtils.dealUpdateInfo).
 */
public class UpdateVersion {

    private String version;
    private String updateDetail;
    private boolean forceUpdate;
    private boolean needUpdate;

    public String getVersion() {
        return version;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
