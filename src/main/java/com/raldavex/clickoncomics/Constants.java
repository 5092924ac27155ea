/*
 * Holds the app's fixed strings and ids: the API base address, the two preference file names, and
 * enums whose single field carries the key, tag, address or number each call site passes on. Urls
 * entries are built when that enum is first used, by appending a path to the API base, and several
 * leave %d slots that callers fill with String.format in left-to-right order.
 */
package com.raldavex.clickoncomics;

public class Constants {

    // The clickoncomics.api_endpoint system property points the app at another server.
    private final static String API_ENDPOINT = System.getProperty("clickoncomics.api_endpoint",
            "https://www.reader-service.example/api/");
    public final static String ASSETS_ENDPOINT = "https://www.reader-service.example";

    /**
     * BaseActivity keeps the cache timestamp in APP_PREFERENCES and the sign-in token in
     * USER_PREFERENCES, and it clears only the token on an auth failure.
     */
    public final static String APP_PREFERENCES = "app_preferences";
    public final static String USER_PREFERENCES = "user_preferences";

    public enum SharedPreferenceKeys {

        USER_OAUTH_TOKEN("user_oauth_token"),
        /**
         * Holds the time in epoch milliseconds of the last successful publishers fetch;
         * BaseActivity skips a new fetch while less than one day has passed.
         */
        PUBLISHERS_CHARACTERS_TIME("publishers_characters_time"),
        CHARACTERS_COMICS_TIME("characters_comics_time"),
        ISSUES_TIME("issues_time"),
        GENRES_COMIC_TIME("genres_comic_time");

        public final String key;

        SharedPreferenceKeys(String key) {
            this.key = key;
        }
    }

    /**
     * The tag string names a queued request so it can be removed from the queue when it ends, and
     * the enum value tells the listener which call answered.
     */
    public enum VolleyTags {

        LOGIN("login"),
        GET_PUBLISHERS_CHARACTERS("get_publishers_characters"),
        GET_CHARACTER_COMICS("get_character_comics"),
        GET_ISSUES("get_issues"),
        GET_ISSUE_PAGES("get_issue_pages"),
        LOGOUT("logout"),
        GET_GENRES("get_genres"),
        GET_GENRE_COMICS("get_genre_comics");

        public final String tag;

        VolleyTags(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Slots fill in order: GET_ISSUES formatted with 1, 2, 3 gives the base followed by
     * publishers/1/characters/2/comics/3/issues.
     */
    public enum Urls {

        LOGIN(API_ENDPOINT + "sessions"),
        GET_PUBLISHERS_CHARACTERS(API_ENDPOINT + "publishers"),
        GET_CHARACTER_COMICS(API_ENDPOINT + "publishers/%d/characters/%d/comics"),
        GET_ISSUES(API_ENDPOINT + "publishers/%d/characters/%d/comics/%d/issues"),
        GET_ISSUE_PAGES(API_ENDPOINT + "publishers/%d/characters/%d/comics/%d/issues/%d/issue_images"),
        LOGOUT(API_ENDPOINT + "sessions"),
        GET_GENRES(API_ENDPOINT + "genres"),
        GET_GENRE_COMICS(API_ENDPOINT + "genres/%d");

        public final String link;

        Urls(String link) {
            this.link = link;
        }
    }

    /**
     * Ids handed to LoaderManager; a restart with an id replaces whatever loader that activity
     * already runs under it.
     */
    public enum Loaders {

        PUBLISHERS(1000),
        ARCS(1001),
        ISSUES(1002),
        COMIC_PAGES(1003),
        GENRE_COMICS(1004);

        public final int id;

        Loaders(int id) {
            this.id = id;
        }
    }

    /**
     * JSON field names for request and response bodies, plus the HTTP header name that carries the
     * sign-in token.
     */
    public enum ParamsKeys {

        SUCCESS("success"),
        DATA("data"),
        INFO("info"),
        AUTHORIZATION("Authorization"),
        EMAIL("email"),
        PASSWORD("password"),
        SESSION("session"),
        OAUTH_TOKEN("oauth_token"),
        ID("id"),
        NAME("name"),
        PHOTO_URL("photo_url"),
        CHARACTERS("characters"),
        PUBLISHER_ID("publisher_id"),
        CHARACTER_ID("character_id"),
        TITLE("title"),
        ISSUE_NUMBER("issue_number"),
        VOLUME_NUMBER("volume_number"),
        DESCRIPTION("description"),
        POSITIONING("positioning"),
        COMICS("comics"),
        PAGES("pages"),
        COMIC_ID("comic_id"),
        ISSUE_ID("issue_id"),
        PAGE_FILE_NAME("page_file_name"),
        PAGE_URL("page_url"),
        ORIGINAL_PHOTO_URL("original_photo_url"),
        IS_MANGA("is_manga");

        public final String key;

        ParamsKeys(String key) {
            this.key = key;
        }
    }
}
