/*
 * Checks MainActivity.showAdIfDue against the ad SDK's logged calls. The interval comes from the
 * JSON config, and the last time is kept in Prefs under the same key.
 */
package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;

import com.dornelor.test.sound.myactivity.MainActivity;
import com.dornelor.test.sound.util.Prefs;

import org.junit.Test;

public class AdRulesTest extends AppTest {
    private static final String AD = "showFullAd full_change";
    private static final String KEY = "full_change_interval";

    @Test
    public void oneAdWhenDueThenNoneBeforeTheIntervalAndTheMarkerSkipsOnce() {
        // An interval of 60, and the first call is due at once.
        extra("{\"" + KEY + "\":60}");
        MainActivity main = main().get();
        main.showAdIfDue("full_change", KEY);
        assertEquals(1, asked(AD));
        main.showAdIfDue("full_change", KEY);
        assertEquals(1, asked(AD));
        // Marks the last ad as shown 61 s ago, past the configured 60, so it is due again.
        Prefs.put(main, KEY, System.currentTimeMillis() - 61000L);
        main.showAdIfDue("full_change", KEY);
        assertEquals(2, asked(AD));
        // The marker -1 lets the next call pass without an ad, and the call after that shows one.
        Prefs.put(main, KEY, -1L);
        main.showAdIfDue("full_change", KEY);
        assertEquals(2, asked(AD));
        main.showAdIfDue("full_change", KEY);
        assertEquals(3, asked(AD));
    }

    @Test
    public void paidUsersGetNone() {
        MainActivity main = main().get();
        Prefs.put(main, "paymentsuccess", true);
        main.showAdIfDue("full_change", KEY);
        assertEquals(0, asked(AD));
    }

    @Test
    public void configThatIsNotJsonShowsNothingAfterTheFirst() {
        // With unreadable config the first ad still shows, but none follows even an hour later.
        extra("not json");
        MainActivity main = main().get();
        main.showAdIfDue("full_change", KEY);
        Prefs.put(main, KEY, System.currentTimeMillis() - 3600000L);
        main.showAdIfDue("full_change", KEY);
        assertEquals(1, asked(AD));
    }
}
