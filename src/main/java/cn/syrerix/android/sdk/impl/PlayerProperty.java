/*
 * Holds one player configuration: mostly string-typed settings, plus nested logo, skin, Google ad
 * and own-ad records, all of which can be rendered as text by toString. No constructor or setter
 * in this class assigns these fields, so apart from three string defaults their values come from
 * outside the shown methods. Three boolean accessors parse the stored strings, and getOwnADs is
 * the route by which callers reach the ad records and their getters.
 */
package cn.syrerix.android.sdk.impl;

import java.util.Arrays;

public class PlayerProperty {

    private  String show_company_info;
    private Logo logo_overlay;
    private String auth_api_url;
    /**
     * Kept as text rather than a boolean; isAutoPlay parses it, so this default leaves autoplay
     * off when no value is supplied.
     */
    private String auto_play = "false";
    /**
     * Plain int, printed without quotes by toString; stays 0 when never assigned.
     */
    private int type;
    private String show_ad_tip;
    private String allowed_domains;
    private String show_rendition_selection;
    private Skin skin;
    private String play_button_overlay;
    private String enable_memorized;
    private String show_email_share;
    private String height;
    private String show_light_button;
    private String company_name;
    private String show_menu_bar;
    private String description;
    private String name;
    private String loop = "false";
    private String preload_time;
    private String show_share_sites;
    private String show_advanced_settings;
    private String show_full_screen;
    private String show_player_info;
    private String scale_mode;
    private String enable_subtitle;
    private String swf_url;
    /**
     * Unlike the neighbouring show_* flags this is a real boolean, so it is false when unset and
     * toString prints it without quotes.
     */
    private boolean show_external_name;
    /**
     * Same text-as-flag scheme as auto_play; read through isMuted.
     */
    private String muted = "false";
    private String control_bar_auto_hide;
    private String width;
    private String show_title;
    private String auth_key;
    private GoogleAD google_ad;
    private String show_network_tip;
    private String allowed_ips;
    private String control_bar_mode;
    private String control_bar_auto_hide_timeout;
    private String ga_tracker_id;
    private String download_enabled;
    private String forbid_drag;
    private String company_link;
    private String show_recommendation;

    /**
     * May stay null; getOwnADs returns it as is, and Arrays.toString in toString prints null for
     * it.
     */
    private OwnAD[] own_ads;

    /**
     * Boolean.valueOf(String) yields true only for the text "true" in any letter case; any other
     * value, including null, gives false. Example: "TRUE" becomes true, while "1" and "yes" become
     * false.
     */
    public boolean isAutoPlay() {
        return Boolean.valueOf(auto_play);
    }

    /**
     * Parsed the same way as isAutoPlay, so a missing or misspelled muted value reads as false.
     */
    public boolean isMuted() {
        return Boolean.valueOf(muted);
    }

    /**
     * Same parsing as the other flags; only "true" in any case turns looping on.
     */
    public boolean isLoop() {
        return Boolean.valueOf(loop);
    }
    /**
     * Returns the stored array itself, not a copy, so edits by the caller change this object's
     * view too; the result can be null.
     */
    public OwnAD[] getOwnADs(){
        return own_ads;
    }

    @Override
    public String toString() {
        // Text values are wrapped in single quotes while ints, booleans and nested records are
        // not. Nested records print through their own toString and show null when absent, and
        // own_ads goes through Arrays.toString so each ad prints through OwnAD.toString.
        return "PlayerProperty{" +
                "show_company_info='" + show_company_info + '\'' +
                ", logo_overlay=" + logo_overlay +
                ", auth_api_url='" + auth_api_url + '\'' +
                ", auto_play='" + auto_play + '\'' +
                ", type=" + type +
                ", show_ad_tip='" + show_ad_tip + '\'' +
                ", allowed_domains='" + allowed_domains + '\'' +
                ", show_rendition_selection='" + show_rendition_selection + '\'' +
                ", skin=" + skin +
                ", play_button_overlay='" + play_button_overlay + '\'' +
                ", enable_memorized='" + enable_memorized + '\'' +
                ", show_email_share='" + show_email_share + '\'' +
                ", height='" + height + '\'' +
                ", show_light_button='" + show_light_button + '\'' +
                ", company_name='" + company_name + '\'' +
                ", show_menu_bar='" + show_menu_bar + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", loop='" + loop + '\'' +
                ", preload_time='" + preload_time + '\'' +
                ", show_share_sites='" + show_share_sites + '\'' +
                ", show_advanced_settings='" + show_advanced_settings + '\'' +
                ", show_full_screen='" + show_full_screen + '\'' +
                ", show_player_info='" + show_player_info + '\'' +
                ", scale_mode='" + scale_mode + '\'' +
                ", enable_subtitle='" + enable_subtitle + '\'' +
                ", swf_url='" + swf_url + '\'' +
                ", show_external_name=" + show_external_name +
                ", muted='" + muted + '\'' +
                ", control_bar_auto_hide='" + control_bar_auto_hide + '\'' +
                ", width='" + width + '\'' +
                ", show_title='" + show_title + '\'' +
                ", auth_key='" + auth_key + '\'' +
                ", google_ad=" + google_ad +
                ", show_network_tip='" + show_network_tip + '\'' +
                ", allowed_ips='" + allowed_ips + '\'' +
                ", control_bar_mode='" + control_bar_mode + '\'' +
                ", control_bar_auto_hide_timeout='" + control_bar_auto_hide_timeout + '\'' +
                ", ga_tracker_id='" + ga_tracker_id + '\'' +
                ", download_enabled='" + download_enabled + '\'' +
                ", forbid_drag='" + forbid_drag + '\'' +
                ", company_link='" + company_link + '\'' +
                ", show_recommendation='" + show_recommendation + '\'' +
                ", own_ads=" + Arrays.toString(own_ads) +
                '}';
    }

    /**
     * Private to PlayerProperty and without accessors, so in the shown code its fields are read
     * only when toString prints them.
     */
    private static class GoogleAD {
        /**
         * Printed element by element via Arrays.toString; a null array prints as null.
         */
        private String[] channels;
        private String public_id;
        private String publisher_id;
        private String position;
        private boolean enabled;
        private String ad_type;
        private String id;

        @Override
        public String toString() {
            return "GoogleAD{" +
                    "channels=" + Arrays.toString(channels) +
                    ", public_id='" + public_id + '\'' +
                    ", publisher_id='" + publisher_id + '\'' +
                    ", position='" + position + '\'' +
                    ", enabled=" + enabled +
                    ", ad_type='" + ad_type + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Private record with no accessors; like GoogleAD, it is only ever printed.
     */
    private static class Skin {
        private String definition;
        private String preview;
        private String publisher_id;
        private String name;
        private String id;

        @Override
        public String toString() {
            return "Skin{" +
                    "definition='" + definition + '\'' +
                    ", preview='" + preview + '\'' +
                    ", publisher_id='" + publisher_id + '\'' +
                    ", name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }
    /**
     * Public type whose fields are private and have no getters, so code outside can hold a Logo
     * but learn its contents only through toString.
     */
    public static class Logo{
        private String asset_id;
        private String hint;
        private String url;
        /**
         * Width and height pair kept as strings; prints through Data.toString, or null when
         * absent.
         */
        private Data data;
        private String created_time;
        private String modified_time;
        /**
         * Numeric layout values (padding, version, offsets) are ints, so they read as 0 when never
         * assigned.
         */
        private int padding;
        private int version;
        private  String link;
        private int offset_x;
        private int offset_y;
        private String position;
        private String publisher_id;
        private String id;
        private String remote_url;

        @Override
        public String toString() {
            return "Logo{" +
                    "asset_id='" + asset_id + '\'' +
                    ", hint='" + hint + '\'' +
                    ", url='" + url + '\'' +
                    ", data=" + data +
                    ", created_time='" + created_time + '\'' +
                    ", modified_time='" + modified_time + '\'' +
                    ", padding=" + padding +
                    ", version=" + version +
                    ", link='" + link + '\'' +
                    ", offset_x=" + offset_x +
                    ", offset_y=" + offset_y +
                    ", position='" + position + '\'' +
                    ", publisher_id='" + publisher_id + '\'' +
                    ", id='" + id + '\'' +
                    ", remote_url='" + remote_url + '\'' +
                    '}';
        }

        /**
         * Private to Logo; width and height stay text here, with no numeric parsing.
         */
        private static class Data {

            private String width;
            private String height;

            @Override
            public String toString() {
                return "Data{" +
                        "width='" + width + '\'' +
                        ", height='" + height + '\'' +
                        '}';
            }
        }
    }
    /**
     * One self-served ad. Its getters expose preview, duration, position, type, begin and end
     * time, size and link, while asset_id, name, publisher_id, entry_id, id and remote_url are
     * visible only through toString.
     */
    public static class OwnAD{
        private String asset_id;
        private String name;
        private String publisher_id;
        private int height;
        private int width;
        private String entry_id;
        /**
         * Begin and end times are raw strings; getBeginTime and getEndTime hand them back
         * unparsed.
         */
        private String end_time;
        private String begin_time;
        /**
         * Int field, so an ad without a duration reports 0 from getDuration.
         */
        private int duration;
        private String position;
        private String preview;
        private String type;
        private String id;
        private String link;
        private String remote_url;

        public String getPreview() {
            return preview;
        }

        public int getDuration() {
            return duration;
        }

        public String getPosition() {
            return position;
        }

        public String getType() {
            return type;
        }

        /**
         * Getter names use camel case while the fields use snake case; each getter returns its
         * field unchanged.
         */
        public String getEndTime() {
            return end_time;
        }

        public String getBeginTime() {
            return begin_time;
        }

        /**
         * Width and height are ints here, unlike Logo.Data where the same idea is held as text.
         */
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            // Prints every field, including the six that have no getter.
            return "OwnAD{" +
                    "asset_id='" + asset_id + '\'' +
                    ", name='" + name + '\'' +
                    ", publisher_id='" + publisher_id + '\'' +
                    ", height=" + height +
                    ", width=" + width +
                    ", entry_id='" + entry_id + '\'' +
                    ", end_time='" + end_time + '\'' +
                    ", begin_time='" + begin_time + '\'' +
                    ", duration=" + duration +
                    ", position='" + position + '\'' +
                    ", preview='" + preview + '\'' +
                    ", type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", link='" + link + '\'' +
                    ", remote_url='" + remote_url + '\'' +
                    '}';
        }
    }
}
