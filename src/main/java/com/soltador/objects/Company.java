/*
 * Holds the company name, operator and logo file name of a report, which are set only through the
 * constructors.
 */
package com.soltador.objects;

/**
 * Company, operator and logo file of a report.
 */
public class Company {

    private String company;
    private String operator;
    private String logoFilename;

    public Company() {
    }

    /**
     * Leaves the logo file name null.
     */
    public Company(String company, String operator) {
        this(company, operator, null);
    }

    public Company(String company, String operator, String logoFilename) {
        this.company = company;
        this.operator = operator;
        this.logoFilename = logoFilename;
    }

    public String getCompany() {
        return company;
    }

    public String getOperator() {
        return operator;
    }

    public String getLogoFilename() {
        return logoFilename;
    }
}
