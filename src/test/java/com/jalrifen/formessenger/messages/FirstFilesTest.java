/*
 * Robolectric tests of the emoji recent list's JSON storage, the emoji codec and the date
 * formatter, each checked against exact output strings.
 */
package com.jalrifen.formessenger.messages;

import static org.junit.Assert.assertEquals;

import com.jalrifen.formessenger.messages.emoji.JsonUtil;
import com.jalrifen.formessenger.messages.emoji.RecentEmojis;
import com.jalrifen.formessenger.messages.emoji.codec.EmojiCodec;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.util.DateFormatter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FirstFilesTest {

    @Test
    public void recentEmojisAreSavedAsTypedJsonAndReadBack() {
        // The recent list saves through the AppPreferences singleton, so that singleton is
        // installed before any call.
        AppPreferences.setInstance(new AppPreferences(RuntimeEnvironment.getApplication()));
        RecentEmojis.recentEmojis.clear();
        RecentEmojis.addRecentEmoji("1f600", true);
        RecentEmojis.addRecentEmoji(3, false);
        RecentEmojis.addRecentEmoji("1f44d", true);
        // Re-adding the first code point moves it to the front instead of duplicating it, so the
        // saved order is newest first.
        RecentEmojis.addRecentEmoji("1f600", true);
        RecentEmojis.saveRecentEmojis();

        String json = AppPreferences.getInstance().getString("key_recent_emoji_save", "");
        // Each entry is an object keyed by its Java type name, String or int, so numbers and
        // strings read back as their own types.
        assertEquals("[{\"String\":\"1f600\"},{\"String\":\"1f44d\"},{\"int\":3}]", json);
        assertEquals(Arrays.asList("1f600", "1f44d", 3), JsonUtil.fromJson(json));
        // Cut-off JSON reads back as an empty list rather than throwing an exception.
        assertEquals(Arrays.asList(), JsonUtil.fromJson("[{\"String\":"));
    }

    @Test
    public void encodedEmojiIsDecodedWithoutItsName() {
        // Comma-separated hex code points become one string, and the text after the bar is
        // dropped.
        assertEquals("\uD83D\uDC4D\uD83C\uDFFB", EmojiCodec.decodeEmoji("1f44d,1f3fb|thumbs up"));
        assertEquals("\u263A", EmojiCodec.decodeEmoji("263a"));
    }

    @Test
    public void conversationDateIsFormattedForTheList() {
        Calendar old = Calendar.getInstance();
        old.set(2019, Calendar.MARCH, 5, 14, 7);
        assertEquals("Mar 05,2019 at 02:07 PM",
                DateFormatter.Companion.formatSmsTime(RuntimeEnvironment.getApplication(), old.getTimeInMillis()));
        assertEquals("Mar 05 at 02:07 PM", DateFormatter.Companion.formatMonthDayTime(old.getTimeInMillis()));
        // With the 24-hour setting on, the 12-hour pattern is adjusted so the afternoon time
        // prints in 24-hour form.
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals("14:07", DateFormatter.Companion.adjustFor24Hour(RuntimeEnvironment.getApplication(),
                new SimpleDateFormat("hh:mm a")).format(old.getTimeInMillis()));
    }
}
