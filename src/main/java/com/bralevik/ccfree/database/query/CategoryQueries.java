/*
 * Supplies SQL that lists every category with its key aliased to _id, sorted by name ignoring
 * case.
 */
package com.bralevik.ccfree.database.query;

public class CategoryQueries {

    public static String categoriesQuery() {
        return "SELECT Z_PK as _id, ZNAME FROM ZITEMCATEGORY ORDER BY lower(ZNAME)";
    }
}
