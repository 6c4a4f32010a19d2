/*
 * The signed-in account as the login answer gives it: ids of the user, customer, employee and
 * company, plus the user name, company type, business scope and currency type. As a Parcelable it
 * is written to a Parcel and rebuilt through CREATOR, field by field in one fixed order.
 */
package com.zallavia.main.ui.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in account as the login answer gives it; kept in MMKV as a Parcelable.
 */
public class LoginUser implements Parcelable {

    /**
     * The ids are boxed Longs and may be null.
     */
    private Long userId;
    private String userName;
    private Long customerId;
    private Long employeeId;
    private Long companyId;
    /**
     * Primitive, so it is 0 when never set.
     */
    private int companyType;
    private String businessScope;
    private String currencyType;

    public LoginUser() {}

    /**
     * Reads must follow writeToParcel's order exactly; swapping two lines would put values into
     * the wrong fields or misread the stream.
     */
    protected LoginUser(Parcel in) {
        // readValue restores a null that writeValue wrote for a missing id, which readLong could
        // not do.
        userId = (Long) in.readValue(Long.class.getClassLoader());
        userName = in.readString();
        customerId = (Long) in.readValue(Long.class.getClassLoader());
        employeeId = (Long) in.readValue(Long.class.getClassLoader());
        companyId = (Long) in.readValue(Long.class.getClassLoader());
        companyType = in.readInt();
        businessScope = in.readString();
        currencyType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before each value, so null ids survive the round trip.
        dest.writeValue(userId);
        dest.writeString(userName);
        dest.writeValue(customerId);
        dest.writeValue(employeeId);
        dest.writeValue(companyId);
        dest.writeInt(companyType);
        dest.writeString(businessScope);
        dest.writeString(currencyType);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field by name to rebuild instances.
     */
    public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
        @Override
        public LoginUser createFromParcel(Parcel in) {
            return new LoginUser(in);
        }

        @Override
        public LoginUser[] newArray(int size) {
            return new LoginUser[size];
        }
    };

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public Long getCustomerId() { return customerId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
    public Long getEmployeeId() { return employeeId; }
    public void setEmployeeId(Long employeeId) { this.employeeId = employeeId; }
    public Long getCompanyId() { return companyId; }
    public void setCompanyId(Long companyId) { this.companyId = companyId; }
    public int getCompanyType() { return companyType; }
    public void setCompanyType(int companyType) { this.companyType = companyType; }
    public String getBusinessScope() { return businessScope; }
    public void setBusinessScope(String businessScope) { this.businessScope = businessScope; }
    public String getCurrencyType() { return currencyType; }
    public void setCurrencyType(String currencyType) { this.currencyType = currencyType; }
}
