package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * A city found by the city search.
 */
public class City implements Serializable {

    private String code;
    private String name;
    private String departement;

    /** The webservice code, "31555". */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartement() {
        return departement;
    }

    public void setDepartement(String departement) {
        this.departement = departement;
    }
}
