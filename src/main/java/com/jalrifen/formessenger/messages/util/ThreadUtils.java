/*
 * Static helpers for a messaging app. They find or create the SMS/MMS conversation thread id for a
 * set of recipients, read a media file's duration, open a store page or URL, and tell whether this
 * app is the default SMS app. The outer class holds the shared pattern, URI and projection
 * constants, and Helper reads them through getters. Every Helper method catches its own failures
 * and returns 0, false, or nothing rather than throwing, except where an unguarded fallback launch
 * in openAppStore throws.
 */
package com.jalrifen.formessenger.messages.util;

import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Patterns;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ThreadUtils {
    public static final Helper HELPER = new Helper((byte) 0);
    private static final Pattern ADDRESS_PATTERN = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    private static final String[] THREAD_PROJECTION = new String[]{"_id"};
    /**
     * Content URI queried for a thread id on releases before M, with one recipient parameter per
     * address.
     */
    private static final Uri THREAD_URI = Uri.parse("content://mms-sms/threadID");

    public static final Pattern getAddressPattern() {
        return ADDRESS_PATTERN;
    }

    public static final Uri getThreadUri() {
        return THREAD_URI;
    }

    public static final String[] getThreadProjection() {
        return THREAD_PROJECTION;
    }

    /**
     * All methods are static; HELPER is only an instance of this holder.
     */
    public static final class Helper {
        private Helper() {
        }

        public Helper(byte marker) {
            this();
        }

        // Extracts the bare address from a "Name <address>" recipient.
        private static String normalizeAddress(String address) {
            Intrinsics.checkParameterIsNotNull(address, "address");
            Matcher match = ThreadUtils.getAddressPattern().matcher(address);
            // An input without the "<...>" form is returned unchanged, for example a bare phone
            // number.
            if (match.matches()) {
                address = match.group(2);
                Intrinsics.checkExpressionValueIsNotNull(address, "match.group(2)");
            }
            return address;
        }

        public static long getThreadId(Context context, Collection<String> recipients) {
            try {
                // From M onward, duplicates are removed and the platform's getOrCreateThreadId is
                // used. Older releases query THREAD_URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Iterable iterable = recipients;
                    // A null recipients collection throws here, inside the try, so the call
                    // returns 0.
                    Intrinsics.checkParameterIsNotNull(iterable, "$this$toSet");
                    Set toSet;
                    if (iterable instanceof Collection) {
                        // Converts to a Set that drops duplicate addresses and, for two or more,
                        // keeps first-seen order in a LinkedHashSet.
                        switch (((Collection) iterable).size()) {
                            case 0:
                                toSet = (Set) EmptySet.INSTANCE;
                                break;
                            case 1:
                                Object first;
                                if (iterable instanceof List) {
                                    first = ((List) iterable).get(0);
                                } else {
                                    first = iterable.iterator().next();
                                }
                                toSet = SetsKt.setOf(first);
                                break;
                            default:
                                int size = ((Collection) iterable).size();
                                // Initial capacity large enough to avoid rehashing. For size 2 it
                                // is 3; for size 6 it is 6 + 6/3 = 8. At or above 2^30 the
                                // capacity is capped at Integer.MAX_VALUE.
                                if (size < 3) {
                                    size++;
                                } else if (size < 1073741824) {
                                    size += size / 3;
                                } else {
                                    size = Integer.MAX_VALUE;
                                }
                                toSet = (Set) CollectionsKt.toCollection(iterable, (Collection) new LinkedHashSet(size));
                                break;
                        }
                    } else {
                        // Only for iterables that are not Collections. The set is built first, and
                        // then 0- or 1-element sets are replaced by compact read-only forms.
                        toSet = (Set) CollectionsKt.toCollection(iterable, (Collection) new LinkedHashSet());
                        Intrinsics.checkParameterIsNotNull(toSet, "$this$optimizeReadOnlySet");
                        switch (toSet.size()) {
                            case 0:
                                toSet = (Set) EmptySet.INSTANCE;
                                break;
                            case 1:
                                toSet = SetsKt.setOf(toSet.iterator().next());
                                break;
                        }
                    }
                    return Telephony.Threads.getOrCreateThreadId(context, toSet);
                }
                Uri.Builder builder = ThreadUtils.getThreadUri().buildUpon();
                Iterable<String> iterable = recipients;
                Intrinsics.checkParameterIsNotNull(iterable, "$this$collectionSizeOrDefault");
                // Presizes the list to the recipient count; 10 is used only when the input is not
                // a Collection.
                int size = iterable instanceof Collection ? ((Collection) iterable).size() : 10;
                Collection<String> arrayList = new ArrayList<>(size);
                for (String address : iterable) {
                    Intrinsics.checkParameterIsNotNull(address, "address");
                    // Only recipients that look like an email address after "<...>" extraction are
                    // reduced to the bare address. Empty strings and phone numbers pass through as
                    // given.
                    boolean matches = TextUtils.isEmpty(address) ? false : Patterns.EMAIL_ADDRESS.matcher(normalizeAddress(address)).matches();
                    if (matches) {
                        address = normalizeAddress(address);
                    }
                    arrayList.add(address);
                }
                for (String recipient : (List<String>) arrayList) {
                    // Adds one "recipient" parameter per address, in order; duplicates are kept on
                    // this path.
                    builder.appendQueryParameter("recipient", recipient);
                }
                Uri uri = builder.build();
                Cursor query = android.database.sqlite.SqliteWrapper.query(context, context.getContentResolver(), uri, ThreadUtils.getThreadProjection(), null, null, null);
                if (query != null) {
                    Closeable closeable = query;
                    Throwable error = null;
                    try {
                        Cursor cursor = (Cursor) closeable;
                        // Reads column 0, the "_id" of the first row. An empty cursor yields 0.
                        return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
                    } catch (Throwable t) {
                        error = t;
                        throw t;
                    } finally {
                        // Always closes the cursor, attaching any close failure to the error
                        // already being thrown.
                        CloseableKt.closeFinally(closeable, error);
                    }
                }
                // A null cursor also yields 0, so 0 means no thread id was obtained.
                return 0L;
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }

        public static int getMediaDuration(Uri uri, Context context) {
            Intrinsics.checkParameterIsNotNull(uri, "uri");
            Intrinsics.checkParameterIsNotNull(context, "context");
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(context, uri);
                // The duration comes back as text in milliseconds. A null value makes parseInt
                // throw, and the method returns 0.
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();
                return Integer.parseInt(duration);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        private static boolean isPackageInstalled(String packageName, Context context) {
            try {
                // Throws NameNotFoundException when the package is absent, which becomes false.
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        public static void openAppStore(String packageName, Context mContext) {
            Intrinsics.checkParameterIsNotNull(packageName, "packageName");
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            // With the store app present, the https details page is tried first, and the market:
            // URI only if no activity handles it.
            if (isPackageInstalled("com.android.vending", mContext)) {
                try {
                    mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Without the store app, the market: URI is tried first, then the https page. A
            // failure of the fallback launch propagates, because it sits outside any try.
            try {
                mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static boolean isDefaultSmsApp(Context mContext) {
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            // Before Q the default SMS package name is compared with this app's. From Q onward the
            // SMS role in RoleManager decides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return Intrinsics.areEqual(Telephony.Sms.getDefaultSmsPackage(mContext), mContext.getPackageName());
            }
            Object systemService = mContext.getSystemService(RoleManager.class);
            // No RoleManager service means the role cannot be held, so the answer is false.
            if (systemService == null) {
                return false;
            }
            return ((RoleManager) systemService).isRoleHeld("android.app.role.SMS");
        }

        public static void openUrl(String url, Context context) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Any failure to parse or launch, such as no activity for the URI, is printed and
            // ignored.
            try {
                Uri parse = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
