package com.dalterio.module.account.model;

/**
 * The player's profile as the account centre shows it.
 */
public class UserDetail {
    public String sex;
    public String birthday;
    /**
     * Area is stored split into country, province and city.
     */
    public String country;
    public String province;
    public String city;
}
