/*
 * Keeps an in-memory ordering of recently used emoji values with no duplicates, plus the last
 * shown page. It can persist that ordering as JSON through JsonUtil into app preferences.
 */
package com.jalrifen.formessenger.messages.emoji;

import com.jalrifen.formessenger.messages.prefs.AppPreferences;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class RecentEmojis {
    /**
     * Starts at 1 and is held only in memory.
     */
    private static int lastPage = 1;

    public static final ArrayDeque<Object> recentEmojis = new ArrayDeque<>();

    private RecentEmojis() {
    }


    public static int getLastPage() {
        return lastPage;

    }


    public static void setLastPage(int page) {
        lastPage = page;

    }


    public static void addRecentEmoji(Object any, boolean recent) {
        // Removing any equal entry first keeps each value at most once: with [a, b, c], adding b
        // as recent gives [b, a, c], and adding it with recent false gives [a, c, b].
        recentEmojis.remove(any);
        if (recent) {
            recentEmojis.addFirst(any);

        } else {
            recentEmojis.addLast(any);

        }

    }


    public static void saveRecentEmojis() {
        Collection<Object> source = recentEmojis;
        Collection<Object> col = new ArrayList<>();
        Iterator<Object> iterator = source.iterator();

        Object item;
        while (iterator.hasNext()) {
            item = iterator.next();
            col.add(item);
        }

        List element = (List) col;
        // Entries are written in deque order, front first; an empty deque stores emptyResult under
        // the key.
        String key = JsonUtil.toJson(element);
        AppPreferences.Companion.getInstance().putString("key_recent_emoji_save", key);
    }

    public static ArrayList<String> getRecentEmojis() {
        Collection<Object> source = recentEmojis;
        Collection<String> mutableList = new ArrayList<>();

        for (Object item : source) {
            // Values are converted with toString, so an Integer 5 comes back as "5".
            mutableList.add(item.toString());
        }

        return (ArrayList<String>) mutableList;
    }

    static {
        RecentEmojis instance = new RecentEmojis();
        INSTANCE = instance;
    }

    public static final RecentEmojis INSTANCE;
}
