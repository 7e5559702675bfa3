/*
 * Wraps transcoding results for media entries and answers playback questions from the first entry
 * only: which stream URL to play for a quality name, which rendition id matches a name or URL, the
 * publisher and entry ids, and the smaller and larger thumbnails. Finished renditions are turned
 * into a sorted DefinitionUtils list the first time a lookup needs it, and that one list is shared
 * by the URL, id and label methods. getUrl records the chosen quality in mCurDefinition, and the
 * label helpers translate between internal names such as ANDROID_HD and localized strings from
 * resources.
 */
package cn.syrerix.android.sdk.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.syrerix.android.sdk.R;
import cn.syrerix.android.sdk.util.Logger;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TranscodingInformation {

    /**
     * Tag passed to Logger by getDefinitionArrayEN.
     */
    private final String LOG_TAG = TranscodingInformation.class.getSimpleName();
    private String title;
    /**
     * Name of the quality last picked by getUrl or stored by setCurrentDefinition; null before
     * either runs.
     */
    private String mCurDefinition;
    /**
     * Null until first built, and still null after a build attempt when there are no entries or
     * renditions; getUrl returns null in that case.
     */
    private ArrayList<DefinitionUtils> mDefinitionUtils;
    /**
     * Publisher id, entry id and thumbnail URLs are caches filled from entries[0] on first read
     * and reused while non-empty.
     */
    private String mPublisherId;
    private String mEntryId;
    private String mBigThumbnailUrl;
    private String mSmallThumbnailUrl;

    /**
     * The lookup methods read only the first element; toString prints them all.
     */
    private Entry[] entries;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurrentDefinition() {
        return mCurDefinition;
    }

    /**
     * Reads the first thumbnail of the first entry, so it needs at least one entry with one
     * thumbnail. TextUtils.isEmpty is true for null and for an empty string, so an empty cached
     * value is fetched again on every call.
     */
    public String getPublisherId() {

        if (TextUtils.isEmpty(mPublisherId)) {
            mPublisherId = entries[0].thumbnails[0].publisher_id;
        }
        return mPublisherId;
    }

    /**
     * Matches by suffix, so a caller may pass just the tail of a stream URL; the first item in
     * sorted order whose URL ends with it wins, and null comes back if none does. Example: passing
     * hd.m3u8 matches a stored URL ending in /hd.m3u8.
     */
    public String getRenditionIdFromUrl(String url) {
        String id = null;
        if (mDefinitionUtils == null) {
            setDefinitionList();
        }
        for (DefinitionUtils utils : mDefinitionUtils) {
            if (utils.url.endsWith(url)) {
                id = utils.id;
                break;
            }
        }
        return id;
    }

    /**
     * Exact, case-sensitive name match such as ANDROID_HD; returns null when no finished rendition
     * has that name.
     */
    public String getRenditionId(String definition) {
        String id = null;

        if (mDefinitionUtils == null) {
            setDefinitionList();
        }
        for (DefinitionUtils utils : mDefinitionUtils) {
            if (utils.name.equals(definition)) {
                id = utils.id;
                break;
            }
        }
        return id;
    }

    /**
     * Cached on first use from the first entry's id.
     */
    public String getEntryId() {
        if (TextUtils.isEmpty(mEntryId)) {
            mEntryId = entries[0].id;
        }
        return mEntryId;
    }

    /**
     * setThumbnailUrl fills both thumbnail caches in one pass, so this call also primes
     * getBigThumbnailUrl.
     */
    public String getSmallThumbnailUrl() {
        if (TextUtils.isEmpty(mSmallThumbnailUrl)) {
            setThumbnailUrl();
        }

        return mSmallThumbnailUrl;
    }

    public String getBigThumbnailUrl() {
        if (TextUtils.isEmpty(mBigThumbnailUrl)) {
            setThumbnailUrl();
        }

        return mBigThumbnailUrl;
    }

    /**
     * Compares only the first two thumbnails of the first entry, so it needs at least two; the one
     * with the smaller file_size counts as small. On equal sizes the else branch runs, making tb2
     * small and tb1 big. Example: sizes 5000 and 12000 give small = first and big = second.
     */
    private void setThumbnailUrl() {
        Thumbnail tb1 = entries[0].thumbnails[0];
        Thumbnail tb2 = entries[0].thumbnails[1];
        if (tb1.file_size < tb2.file_size) {
            mSmallThumbnailUrl = tb1.url;
            mBigThumbnailUrl = tb2.url;
        } else {
            mSmallThumbnailUrl = tb2.url;
            mBigThumbnailUrl = tb1.url;
        }
    }

    /**
     * Tries an exact name match for reqDefinition first. If reqDefinition is null or unmatched, it
     * falls back to the first item in sorted order, which is ANDROID_SMOOTH when that rendition
     * exists. Whichever item is chosen, its name becomes mCurDefinition.
     */
    public String getUrl(String reqDefinition) {

        if (mDefinitionUtils == null) {
            setDefinitionList();
        }
        // Still null when there are no entries or renditions, so no stream can be chosen.
        if (mDefinitionUtils == null)
            return null;

        if (reqDefinition != null)
            for (DefinitionUtils utils : mDefinitionUtils) {
                if (utils.name.equals(reqDefinition)) {
                    mCurDefinition = utils.name;
                    return utils.url;
                }
            }

        // Reached when no name matched; an empty list means no rendition had status FINISHED.
        if (mDefinitionUtils.size() == 0)
            return null;
        else {
            mCurDefinition = mDefinitionUtils.get(0).name;
            return mDefinitionUtils.get(0).url;
        }
    }

    /**
     * Rebuilds the list from the first entry's renditions, keeping only those with status FINISHED
     * and taking their m3u8 URL, or m3u8e when m3u8 is absent, then sorts by quality. When there
     * are no entries or no renditions it returns early and leaves the current list unchanged.
     */
    private void setDefinitionList() {
        if (entries == null || entries.length == 0)
            return;
        Rendition[] renditions = entries[0].renditions;
        if (renditions == null || renditions.length == 0)
            return;
        // Clearing empties the old list for anyone still holding a reference to it, before a fresh
        // list replaces it.
        if (mDefinitionUtils != null)
            mDefinitionUtils.clear();

        // Capacity 3 fits the three quality names handled elsewhere; trimToSize below drops any
        // unused slots.
        mDefinitionUtils = new ArrayList<DefinitionUtils>(3);
        for (Rendition item : renditions) {
            // Every rendition must carry a non-null status and urls object for this filter and URL
            // lookup to run.
            if (item.status.equals("FINISHED"))
                mDefinitionUtils.add(new DefinitionUtils(item.name, item.urls.getM3U8Url(), item.id));
        }
        mDefinitionUtils.trimToSize();
        Collections.sort(mDefinitionUtils);
    }

    /**
     * Adopts the caller's list without copying, then trims and sorts it in place, so the caller
     * sees the new order; list must not be null. Because the previous list is cleared first,
     * passing the current list back in leaves it empty.
     */
    public void setDefinitionList(ArrayList<DefinitionUtils> list) {
        if (mDefinitionUtils != null)
            mDefinitionUtils.clear();

        mDefinitionUtils = list;
        mDefinitionUtils.trimToSize();
        Collections.sort(mDefinitionUtils);
    }

    /**
     * Maps internal names to localized labels in sorted order. Names other than the three ANDROID_
     * ones are skipped, so the result can be shorter than the internal list. Example:
     * [ANDROID_SMOOTH, ANDROID_HD] gives the smooth and HD strings.
     */
    public ArrayList<String> getDefinitionList(Context context) {
        if (mDefinitionUtils == null)
            setDefinitionList();
        ArrayList<String> definitionList = new ArrayList<String>(mDefinitionUtils.size());
        for (int i = 0; i < mDefinitionUtils.size(); ++i) {
            DefinitionUtils item = mDefinitionUtils.get(i);
            if (item.name.equals("ANDROID_SMOOTH")) {
                definitionList.add(context.getString(R.string.smooth));
            }
            if (item.name.equals("ANDROID_STANDARD")) {
                definitionList.add(context.getString(R.string.standard));
            }
            if (item.name.equals("ANDROID_HD")) {
                definitionList.add(context.getString(R.string.HD));
            }
        }

        return definitionList;
    }

    /**
     * Overrides what getUrl recorded; the name is not checked against the list.
     */
    public void setCurrentDefinition(String definition) {
        mCurDefinition = definition;
    }

    /**
     * Only id, renditions and thumbnails are read outside toString.
     */
    private class Entry {
        private String id;
        private String[] subtitles;
        private long duration;
        private String title;
        private Rendition[] renditions;
        private String description;
        private CuePoint[] cuepoints;
        private Thumbnail[] thumbnails;
        private String password = null;

        @Override
        public String toString() {
            return "Entry{" +
                    "id='" + id + '\'' +
                    ", subtitles=" + Arrays.toString(subtitles) +
                    ", duration=" + duration +
                    ", title='" + title + '\'' +
                    ", renditions=" + Arrays.toString(renditions) +
                    ", description='" + description + '\'' +
                    ", cuepoints=" + Arrays.toString(cuepoints) +
                    ", thumbnails=" + Arrays.toString(thumbnails) +
                    ", password='" + password + '\'' +
                    '}';
        }

        /**
         * Cue points are only ever printed in the shown code.
         */
        private class CuePoint {
            private String point;
            private String publisher_id;
            private String entry_id;
            private String type;
            private Data data;
            private String id;

            @Override
            public String toString() {
                return "CuePoint{" +
                        "point='" + point + '\'' +
                        ", publisher_id='" + publisher_id + '\'' +
                        ", entry_id='" + entry_id + '\'' +
                        ", type='" + type + '\'' +
                        ", data=" + data +
                        ", id='" + id + '\'' +
                        '}';
            }

            private class Data {
                private String text;

                @Override
                public String toString() {
                    return "Data{" +
                            "text='" + text + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * setDefinitionList uses name, status, id and urls; the other fields appear only in toString.
     */
    private class Rendition {

        private int file_size;
        private String status;
        private Url urls;
        private int width;
        private String error_code;
        private String type;
        private String id;
        private int height;
        /**
         * default is a Java keyword, so the JSON key default is bound to key_default through this
         * Gson annotation.
         */
        @SerializedName("default")
        private boolean key_default;
        private int kbps;
        private String download_url;
        private String name;
        private String setting_id;
        private int framerate;

        @Override
        public String toString() {
            return "Rendition{" +
                    "file_size=" + file_size +
                    ", status='" + status + '\'' +
                    ", urls=" + urls +
                    ", width=" + width +
                    ", error_code='" + error_code + '\'' +
                    ", type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", height=" + height +
                    ", key_default=" + key_default +
                    ", kbps=" + kbps +
                    ", download_url='" + download_url + '\'' +
                    ", name='" + name + '\'' +
                    ", setting_id='" + setting_id + '\'' +
                    ", framerate=" + framerate +
                    '}';
        }

        private class Url {
            private Item smf;
            private Item m3u8;
            private Item m3u8e;
            private Item thumbnail;

            /**
             * Prefers the m3u8 item and falls back to m3u8e, so at least one of the two must be
             * present.
             */
            public String getM3U8Url() {
                return m3u8 != null ? m3u8.url : m3u8e.url;
            }

            @Override
            public String toString() {
                return "Url{" +
                        "smf=" + smf +
                        ", m3u8=" + m3u8 +
                        ", m3u8e=" + m3u8e +
                        ", thumbnail=" + thumbnail +
                        '}';
            }

            private class Item {
                private String url;
                private String expires;

                @Override
                public String toString() {
                    return "Item{" +
                            "url='" + url + '\'' +
                            ", expires='" + expires + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * file_size decides which thumbnail is small and which is big; url and publisher_id are the
     * only other fields read.
     */
    private class Thumbnail {
        private String publisher_id;
        private int file_size;
        private String rendition_id = null;
        private int width;
        private String data;
        private String type;
        private boolean deleted;
        private String url;
        private String id;
        private String entry_id;
        private int height;
        private String refer_id;
        private String file_key;
        private long group;
        private String created_time;

        @Override
        public String toString() {
            return "Thumbnail{" +
                    "publisher_id='" + publisher_id + '\'' +
                    ", file_size=" + file_size +
                    ", rendition_id='" + rendition_id + '\'' +
                    ", width=" + width +
                    ", data='" + data + '\'' +
                    ", type='" + type + '\'' +
                    ", deleted=" + deleted +
                    ", url='" + url + '\'' +
                    ", id='" + id + '\'' +
                    ", entry_id='" + entry_id + '\'' +
                    ", height=" + height +
                    ", refer_id='" + refer_id + '\'' +
                    ", file_key='" + file_key + '\'' +
                    ", group=" + group +
                    ", created_time='" + created_time + '\'' +
                    '}';
        }
    }

    /**
     * Pairs a quality name with its stream URL and rendition id; the raw Comparable lets
     * Collections.sort order these items by quality.
     */
    public static class DefinitionUtils implements Comparable {
        private String name;
        private String url;
        private String id;

        /**
         * Leaves id null, so getRenditionId returns null for items built this way.
         */
        public DefinitionUtils(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public DefinitionUtils(String name, String url, String id) {
            this.name = name;
            this.url = url;
            this.id = id;
        }

        @Override
        public int compareTo(Object obj) {
            if (this == obj)
                return 0;
            DefinitionUtils utils = (DefinitionUtils) obj;
            if (name.equals(utils.name))
                return 0;

            if ("ANDROID_SMOOTH".equals(this.name) || "ANDROID_HD".equals(utils.name))
                return -1;
            if ("ANDROID_HD".equals(this.name) || "ANDROID_SMOOTH".equals(utils.name))
                return 1;
            return -1;

        }

        @Override
        public String toString() {
            // The id is left out of this text.
            return "DefinitionPair{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TranscodingInformation{" +
                "entries=" + Arrays.toString(entries) +
                ", title='" + title + '\'' +
                '}';
    }


    /**
     * Same labels, order and filtering as getDefinitionList, as an array.
     */
    public String[] getDefinitionArray(Context context) {
        List<String> list = getDefinitionList(context);

        return list.toArray(new String[list.size()]);
    }
    /**
     * Returns every internal name in sorted order without filtering and logs each one; it builds
     * the list first if needed.
     */
    public String[] getDefinitionArrayEN(Context context) {

        if (mDefinitionUtils == null)
            setDefinitionList();

        String[] array = new String[mDefinitionUtils.size()];
        for (int i = 0; i < mDefinitionUtils.size(); i++) {
            array[i] = mDefinitionUtils.get(i).name;
        }
        for (int i = 0; i < array.length; i++) {
            Logger.i(LOG_TAG,"definition=" + array[i]);
        }
        return array;
    }
    /**
     * Inverse of the label mapping in getDefinitionList: compares label with each localized string
     * in turn and returns the matching internal name, or null for any other label, including null.
     */
    public String getDefinitionEN(Context context, String label) {
        if (context.getResources().getString(R.string.smooth).equals(label))
            return "ANDROID_SMOOTH";
        else if (context.getResources().getString(R.string.standard).equals(label))
            return "ANDROID_STANDARD";
        else if (context.getResources().getString(R.string.HD).equals(label))
            return "ANDROID_HD";
        return null;

    }
}
