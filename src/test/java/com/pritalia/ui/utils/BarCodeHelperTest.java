/*
 * Checks that BarCodeHelper completes or checks a code's final check digit, and that a wrong digit
 * is reported through ServiceProxy. The ServiceProxy is built on a dynamic proxy of
 * ProxyApiService that answers every call with an empty Observable and keeps, as JSON, the third
 * argument of each sendLogs call. That lets the test count what was reported without any network.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pritalia.webservice.ProxyApiService;
import com.pritalia.webservice.service.ServiceProxy_Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BarCodeHelperTest {

    @Test
    public void codesGetTheirCheckDigitAndAWrongOneIsReported() {
        final List<String> logs = new ArrayList<>();
        // Records the log bodies the helper sends through ServiceProxy
        ProxyApiService api = (ProxyApiService) Proxy.newProxyInstance(ProxyApiService.class.getClassLoader(),
                new Class[]{ProxyApiService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendLogs")) {
                        // Only sendLogs is recorded, and args[2] is the log body; any other method
                        // returns an empty Observable without recording anything.
                        logs.add(new Gson().toJson(args[2]));
                    }
                    return Observable.empty();
                });
        BarCodeHelper helper = new BarCodeHelper(ServiceProxy_Factory.newServiceProxy(RuntimeEnvironment.getApplication(), api));

        // A 12-digit code gets a 13th digit appended, and a 13-digit code whose last digit is
        // right comes back unchanged. A 7-digit code gets an eighth digit.
        assertEquals("4006381333931", helper.generateBarcode("400638133393").getCode());
        assertEquals("4006381333931", helper.generateBarcode("4006381333931").getCode());
        assertEquals("96385074", helper.generateBarcode("9638507").getCode());
        assertTrue(logs.isEmpty());

        // A wrong check digit turns the code into 13 zeros and sends exactly one log carrying the
        // code BC01.
        assertEquals("0000000000000", helper.generateBarcode("4006381333932").getCode());
        assertEquals(1, logs.size());
        assertTrue(logs.get(0), logs.get(0).contains("\"code\":\"BC01\""));
    }
}
