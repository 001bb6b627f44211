/*
 * Checks that FBAppsflyer's register, login and pay events reach AttributionTracker in order, each
 * tagged with MFContext.UID and the pay event also with order id and revenue. Only the last three
 * events are compared, so events recorded earlier do not matter.
 */
package com.dropbox.mfsdk.mfevent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dropbox.mfsdk.base.MFContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import attribution.AttributionTracker;

@RunWith(RobolectricTestRunner.class)
public class FBAppsflyerTest {

    @Test
    public void eventsReachTheAttributionServiceWithTheirValues() {
        Context context = RuntimeEnvironment.getApplication();
        MFContext.UID = "10086";
        FBAppsflyer.getInstance().registerEvent(context);
        FBAppsflyer.getInstance().loginEvent(context);
        FBAppsflyer.getInstance().payEvent(context, "ORD-1", 0.99);
        List<String> events = AttributionTracker.events();
        assertEquals(List.of("complete_registration {uid=10086}", "login {uid=10086}",
                        "purchase {order_id=ORD-1, revenue=0.99, uid=10086}"),
                events.subList(events.size() - 3, events.size()));
    }
}
