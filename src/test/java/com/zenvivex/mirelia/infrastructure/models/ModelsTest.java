/*
 * Two Gson parsing tests: a chapter's timecode becomes milliseconds, with unreadable text giving
 * 0, and the profile settings are read from the "object" key.
 */
package com.zenvivex.mirelia.infrastructure.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Models read from the wire the way the API client's Gson converter reads them. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * A plain Gson instance with no registered adapters does the parsing.
     */
    private final Gson gson = new Gson();

    @Test
    public void chapterTimecodeGivesItsStartInMilliseconds() {
        Chapter chapter = gson.fromJson("{\"name\":\"Two\",\"timecode\":\"01:02:03\"}", Chapter.class);
        assertEquals("Two", chapter.getName());
        // 01:02:03 is 1·3600 + 2·60 + 3 = 3723 seconds, which is 3723000 ms.
        assertEquals(3723000L, chapter.getDuration());
        assertEquals(0L, gson.fromJson("{\"name\":\"Bad\",\"timecode\":\"x\"}", Chapter.class).getDuration());
    }

    @Test
    public void profileSettingsComeFromTheObjectKey() {
        ProfileResponse response = gson.fromJson(
                "{\"object\":{\"receive_push_notifications\":true,\"merchant_id\":\"m1\"}}", ProfileResponse.class);
        assertTrue(response.getSettings().getReceivePushNotifications());
        assertEquals("m1", response.getSettings().getMerchantId());
    }
}
