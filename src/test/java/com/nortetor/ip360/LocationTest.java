/*
 * Tests the location services that the factory builds for each type code. Fixes come from
 * Robolectric's ShadowLocationManager and addresses from a preset geocoder answer. Every report
 * reaches the shared callback, which stores it in reports as "address|lat|lon|province|city", so
 * one string compares the whole result. reportsUntilStop runs the common sequence: start, one fix,
 * check the last report, stop, then a second fix that must add nothing. A separate case removes
 * both providers and counts the error log lines.
 */
package com.nortetor.ip360;

import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nortetor.ip360.utils.location.LocationCallback;
import com.nortetor.ip360.utils.location.LocationService;
import com.nortetor.ip360.utils.location.LocationServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.location.DeviceLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    /**
     * Flattens each callback into one pipe-joined string, so the expected values below compare the
     * address, the coordinates, the province and the city at once.
     */
    private final LocationCallback callback = (address, lat, lon, province, city) ->
            reports.add(address + "|" + lat + "|" + lon + "|" + province + "|" + city);
    private ShadowLocationManager manager;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        manager = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        // The one Address returned for any lookup. The expected strings show type 2 joining the
        // country name and the first address line, while types 1 and 7 join the first line and the
        // feature name.
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAddressLine(0, "西湖区文三路1号");
        a.setFeatureName("黄龙大厦");
        a.setAdminArea("浙江省");
        a.setLocality("杭州市");
        shadowOf(DeviceLocation.geocoder(app)).setFromLocation(Collections.singletonList(a));
    }

    /**
     * simulateLocation delivers the fix to listeners registered on the shadow manager; idling the
     * main looper then runs the posted callbacks before anything is asserted.
     */
    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        manager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the last report is compared, so a service may report more than once per fix; the
     * assertion message carries the type and every report, which helps diagnose a failure.
     */
    private void reportsUntilStop(int type, String expected) {
        reports.clear();
        LocationService service = new LocationServiceFactory().createService(type);
        service.start(app, callback);
        fix(30.25, 120.125);
        assertEquals(type + ": " + reports, expected, reports.get(reports.size() - 1));
        service.stop();
        // After stop, no listener may remain registered, and a second fix at 31.0, 121.0 must
        // leave the report count unchanged.
        assertTrue(manager.getLocationUpdateListeners().isEmpty());
        int count = reports.size();
        fix(31.0, 121.0);
        assertEquals(count, reports.size());
    }

    @Test
    public void amapReportsTheDeviceFixUntilStop() {
        reportsUntilStop(2, "中国西湖区文三路1号|30.25|120.125|浙江省|杭州市");
    }

    @Test
    public void baiduReportsTheDeviceFixForTypeOneAndAnyOtherUntilStop() {
        // Type 7 is expected to produce exactly the same output as type 1.
        for (int type : new int[]{1, 7}) reportsUntilStop(type, "西湖区文三路1号黄龙大厦|30.25|120.125|浙江省|杭州市");
    }

    @Test
    public void amapRetriesErrorsThreeTimesAndNeverReportsThem() {
        // With both the GPS and network providers removed, the type 2 service gets no fix. Exactly
        // 3 log lines under the tag AmapLocator must mention error code 13, and the callback must
        // never be reached.
        manager.removeProvider(LocationManager.GPS_PROVIDER);
        manager.removeProvider(LocationManager.NETWORK_PROVIDER);
        new LocationServiceFactory().createService(2).start(app, callback);
        shadowOf(Looper.getMainLooper()).idle();
        long errors = ShadowLog.getLogsForTag("AmapLocator").stream().filter(l -> l.msg.contains("AmapError ErrorCode:13")).count();
        assertEquals(3, errors);
        assertEquals(0, reports.size());
    }
}
