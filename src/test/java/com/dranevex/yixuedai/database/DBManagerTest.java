package com.dranevex.yixuedai.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranevex.yixuedai.model.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private static List<String> names(List<Province> places) {
        List<String> names = new ArrayList<String>();
        for (Province p : places) {
            names.add(p.cityName);
        }
        return names;
    }

    /** The city queries and the school search on the bundled database. */
    @Test
    public void cityAndSchoolQueries() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        List<Province> provinces = db.getProvinces();
        assertEquals("[北京市, 广东省, 四川省]", names(provinces).toString());
        assertEquals("440000", provinces.get(1).cityCode);
        assertEquals("[广州市, 深圳市, 佛山市]", names(db.getCitiesByProvince("440000")).toString());
        assertEquals("[北京市]", names(db.getCitiesByProvince("110000")).toString());
        assertEquals("[罗湖区, 福田区, 南山区]", names(db.getDistrictsByCity("440300")).toString());
        assertTrue(db.getCitiesByProvince(null).isEmpty());
        assertTrue(db.getDistrictsByCity(null).isEmpty());

        assertEquals("[北京大学, 北京师范大学, 北京广播电视大学]", sorted(db.searchSchools("北京")));
        assertEquals("[成都职业技术学院, 深圳职业技术学院]", sorted(db.searchSchools("职业")));
        assertEquals("[海军军医大学]", sorted(db.searchSchools("军医")));
        assertEquals(16, db.searchSchools("大学").size());
        assertTrue(db.searchSchools("'").isEmpty());
        db.closeDatabase();
    }

    private static String sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        java.util.Collections.sort(copy);
        return copy.toString();
    }
}
