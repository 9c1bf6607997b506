/*
 * Supplies the SQL strings behind AppDatabase's company lookups. All four select the same eight
 * columns, alias the key as _id and sort by lowercased name. The category variants join the
 * company-category link table and take the category id as their first placeholder. The search
 * variants take a LIKE pattern as their last placeholder.
 */
package com.bralevik.ccfree.database.query;

public class CompanyQueries {

    public static String companiesQuery() {
        return "SELECT c.Z_PK as _id, c.ZNAME, c.ZPHONENUMBER, c.ZWEBSITE, c.ZLEGEND, c.ZSTATUS, c.ZCOLORLEGEND, c.ZLEGENDCPOF FROM ZCOMPANY c  ORDER BY lower(c.ZNAME)";
    }

    /**
     * The WHERE test on the link column keeps only companies with a link row equal to the bound
     * category id, so companies with no category link are dropped.
     */
    public static String companiesByCategoryQuery() {
        return "SELECT c.Z_PK as _id, c.ZNAME, c.ZPHONENUMBER, c.ZWEBSITE, c.ZLEGEND, c.ZSTATUS, c.ZCOLORLEGEND, c.ZLEGENDCPOF FROM ZCOMPANY c LEFT JOIN Z_1COMPANYCATEGORY i on c.Z_PK=i.Z_1CATEGORYCOMPANIES WHERE i.Z_2COMPANYCATEGORY=? ORDER BY lower(c.ZNAME)";
    }

    public static String searchCompaniesByCategoryQuery() {
        return "SELECT c.Z_PK as _id, c.ZNAME, c.ZPHONENUMBER, c.ZWEBSITE, c.ZLEGEND, c.ZSTATUS, c.ZCOLORLEGEND, c.ZLEGENDCPOF FROM ZCOMPANY c LEFT JOIN Z_1COMPANYCATEGORY i on c.Z_PK=i.Z_1CATEGORYCOMPANIES WHERE i.Z_2COMPANYCATEGORY=? AND c.ZNAME LIKE ? ORDER BY lower(c.ZNAME)";
    }

    public static String searchCompaniesQuery() {
        return "SELECT Z_PK as _id, ZNAME, ZPHONENUMBER, ZWEBSITE, ZLEGEND, ZSTATUS, ZCOLORLEGEND, ZLEGENDCPOF FROM ZCOMPANY WHERE ZNAME LIKE ? ORDER BY lower(ZNAME)";
    }
}
