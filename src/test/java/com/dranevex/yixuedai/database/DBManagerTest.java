/*
 * Opens DBManager on the Robolectric application, checks that null province and city codes and a
 * lone quote in the school search each give an empty list, and closes it again, with openDatabase
 * called before any query.
 */
package com.dranevex.yixuedai.database;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /** A null code gives no places without a query; a quote in the search text finds no school. */
    @Test
    public void nullCodesAndQuoteInSchoolSearch() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        assertTrue(db.getCitiesByProvince(null).isEmpty());
        assertTrue(db.getDistrictsByCity(null).isEmpty());
        assertTrue(db.searchSchools("'").isEmpty());
        db.closeDatabase();
    }
}
