/*
 * Config holds the app's remote settings: service URLs, search tags, user agents, update details
 * and ad slot settings. fromJson builds one from a JSON string and requires every key, falling
 * back to getDefaultValues when any key is missing or mistyped. save writes the whole object to
 * the default SharedPreferences as a single Gson string, plus one extra key per setting. fromSP
 * reads that Gson string back, using the defaults when there is no Context, nothing has been saved
 * yet or the text fails to parse. The nested AdsBean classes carry the banner and interstitial ad
 * settings.
 */
package com.garlerio.effect.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * The two codes save writes under USER_TYPE: SHAKAL (1) when isRahim is true, USER (2)
     * otherwise.
     */
    public static final int SHAKAL = 1;
    public static final int USER = 2;
    private static final String USER_TYPE = "userType";

    private boolean isRahim;
    private boolean isApiActive;
    /**
     * Field names double as JSON keys: Gson in save and fromSP uses them as written, and fromJson
     * and getDefaultValues spell the same keys, so renaming a field stops earlier saved "config"
     * strings from filling it.
     */
    private String  convert_url, search_url, search_tag, search_item_tag, user_agent, convert_ref, convert_agent, dl_ref,  update_msg,update_url,update_version,update_type,update_key;
    private boolean isSound,isUpdate;
    private AdsBean ads;




    /**
     * Parameter order differs from the field order (isSound sits after user_agent, and isRahim and
     * isApiActive come near the end), so the call in fromJson must follow this order exactly.
     */
    public Config(String convert_url, String search_url, String search_tag, String search_item_tag, String user_agent, boolean isSound, String convert_ref, String convert_agent, String dl_ref,  boolean isUpdate,String update_msg,String update_url,String update_version,String update_type,String update_key,boolean isRahim,boolean isApiActive,AdsBean ads) {
        this.isRahim = isRahim;
        this.isApiActive = isApiActive;
        this.convert_url = convert_url;
        this.search_url = search_url;
        this.search_tag = search_tag;
        this.search_item_tag = search_item_tag;
        this.user_agent = user_agent;
        this.isSound = isSound;
        this.convert_ref = convert_ref;
        this.convert_agent = convert_agent;
        this.dl_ref = dl_ref;
        this.isUpdate = isUpdate;
        this.update_msg = update_msg;
        this.update_url = update_url;
        this.update_version = update_version;
        this.update_type = update_type;
        this.update_key = update_key;
        this.ads = ads;
    }


    // SharedPref
    public boolean save(Context context)
    {
        // Default Gson serializes every non-transient field, including the nested ads beans, and
        // leaves out fields that are null.
        Gson gson   = new GsonBuilder().create();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // fromSP reads only this "config" string; the separate keys written below are extra copies
        // of single values that fromSP never reads.
        editor.putString("config",gson.toJson(this));
        // Example: isRahim true stores 1, false stores 2.
        editor.putInt(USER_TYPE, isRahim() ? SHAKAL : USER);
        editor.putBoolean("isApiActive", isApiActive);
        editor.putString("convert_url",convert_url);
        editor.putString("search_url",search_url);
        editor.putString("search_tag",search_tag);
        editor.putString("search_item_tag",search_item_tag);
        editor.putString("user_agent",user_agent);
        editor.putBoolean("isSound",isSound);
        editor.putString("convert_ref",convert_ref);
        editor.putString("convert_agent",convert_agent);
        editor.putString("dl_ref",dl_ref);
        editor.putBoolean("isUpdate",isUpdate);
        editor.putString("update_msg",update_msg);
        editor.putString("update_url",update_url);
        editor.putString("update_version",update_version);
        editor.putString("update_type",update_type);
        editor.putString("update_key",update_key);
        // commit writes synchronously and returns whether the write succeeded, which becomes this
        // method's result.
        return editor.commit();
    }


    /**
     * Strict parse: getBoolean, getString, getInt and getJSONObject throw JSONException for a
     * missing or mistyped key, so a single bad key discards the whole input and the defaults are
     * used instead.
     */
    public static Config fromJson(String json)
    {
        try {
            JSONObject object = new JSONObject(json);
            boolean isRahim = object.getBoolean("isRahim");
           boolean isApiActive = object.getBoolean("isApiActive");
            String  convert_url = object.getString("convert_url");
            String  search_url = object.getString("search_url");
            String  search_tag = object.getString("search_tag");
            String  search_item_tag = object.getString("search_item_tag");
            String  user_agent = object.getString("user_agent");
            boolean  isSound = object.getBoolean("isSound");
            String  convert_ref = object.getString("convert_ref");
            String  convert_agent = object.getString("convert_agent");
            String  dl_ref = object.getString("dl_ref");
            boolean isUpdate = object.getBoolean("isUpdate");
            String  update_msg = object.getString("update_msg");
            String  update_url = object.getString("update_url");
            String  update_version = object.getString("update_version");
            String  update_type = object.getString("update_type");
            String  update_key = object.getString("update_key");
            // "ads" must hold app_id and four sub-objects; each needs isActive and unit_id, and
            // the three interstitial ones also need an integer view_item.
            JSONObject adsJSON = object.getJSONObject("ads");

            String appId = adsJSON.getString("app_id");

            JSONObject adsBannerJSON = adsJSON.getJSONObject("ads_banner");
            JSONObject adsSearchInterJSON = adsJSON.getJSONObject("ads_search_inter");
            JSONObject adsDownloadInterJSON = adsJSON.getJSONObject("ads_dl_inter");
            JSONObject adsPlayInterJSON = adsJSON.getJSONObject("ads_play_inter");

            AdsBean.AdsBannerBean adsBannerBean = new AdsBean.AdsBannerBean(adsBannerJSON.getBoolean("isActive"),adsBannerJSON.getString("unit_id"));
            AdsBean.AdsInterBean adsSearchInterBean = new AdsBean.AdsInterBean(adsSearchInterJSON.getBoolean("isActive"),adsSearchInterJSON.getString("unit_id"), adsSearchInterJSON.getInt("view_item"));
            AdsBean.AdsInterBean adsPlayInterBean = new AdsBean.AdsInterBean(adsPlayInterJSON.getBoolean("isActive"),adsPlayInterJSON.getString("unit_id"), adsPlayInterJSON.getInt("view_item"));
            // The beans are built in the order search, play, download, but AdsBean's constructor
            // takes search, download, play; the call below passes them in the constructor's order.
            AdsBean.AdsInterBean adsDownloadInterBean = new AdsBean.AdsInterBean(adsDownloadInterJSON.getBoolean("isActive"),adsDownloadInterJSON.getString("unit_id"), adsDownloadInterJSON.getInt("view_item"));

            return new Config(convert_url,search_url,search_tag,search_item_tag,user_agent,isSound,convert_ref,convert_agent,dl_ref,isUpdate,update_msg,update_url,update_version,update_type,update_key,isRahim,isApiActive,new AdsBean(appId,adsBannerBean,adsSearchInterBean,adsDownloadInterBean,adsPlayInterBean));
        } catch (JSONException e) {
            // On any JSON error the method recurses once on the default JSON, so a bad input gives
            // the defaults rather than an exception.
            return fromJson(getDefaultValues());
        }
    }


    // get config from sharedpref
    public static Config fromSP(Context context)
    {
        // Without a Context the preferences cannot be read, so the defaults are parsed directly.
        if (context==null)
            return fromJson(getDefaultValues());
        Gson gson   = new GsonBuilder().create();
        // When nothing has been saved, the default JSON goes through Gson too; this works because
        // its keys match the field names.
        String cfgJson = PreferenceManager.getDefaultSharedPreferences(context).getString("config",getDefaultValues());
        try {
            // Gson assigns the fields directly without calling the constructor; any key absent
            // from the text leaves its field at the Java default (null, false or 0).
            return gson.fromJson(cfgJson, Config.class);
        }catch (Exception e){
            return fromJson(getDefaultValues());
        }
    }


    public boolean isRahim() {
        return isRahim;
    }

    public void setRahim(boolean rahim) {
        isRahim = rahim;
    }

    public AdsBean getAds() {
        return ads;
    }

    public void setAds(AdsBean ads) {
        this.ads = ads;
    }
    /**
     * Builds the default settings as a JSON string whose keys satisfy both fromJson and Gson;
     * fromJson and fromSP both use it.
     */
    public static String getDefaultValues()
    {
        JSONObject object   = new JSONObject();
        try {
            object.put("isRahim", false);
            object.put("isApiActive", false);
            object.put("convert_url", "KBYAXwIpAiQgIyQOID0fGAUCFjItDlYiDSkFAS5dHBcFKRknNRlbCyYydF4QKBYyFxU5MA82ChYBXDoBOBw7IiMkLA4nNgQcAwAjLCx/GyI0UxEcAgYAWAUcBXw2EiwWDRt9Ug==");
            object.put("search_url", "");
            object.put("search_tag", "");
            object.put("user_agent", "");
            object.put("search_item_tag", "");
            // isSound is stored as the string "false" rather than a boolean; org.json's getBoolean
            // and Gson both still read it as false.
            object.put("isSound", "false");
            object.put("convert_ref", "one");
            object.put("convert_agent", "");
            object.put("dl_ref", "");
            object.put("isUpdate", false);
            object.put("update_msg", "");
            object.put("update_url", "");
            object.put("update_version", "");
            object.put("update_type", "");
            object.put("update_key", "");


            JSONObject adsJSON = new JSONObject();
            adsJSON.put("app_id", " ");


            JSONObject adsBannerJSON = new JSONObject();
            // All four ad slots default to active.
            adsBannerJSON.put("isActive", true);
            adsBannerJSON.put("unit_id", " ");

            JSONObject adsSearchInterJSON = new JSONObject();
            adsSearchInterJSON.put("isActive", true);
            adsSearchInterJSON.put("unit_id", " ");
            // Each of the three interstitial slots defaults to a view_item of 3.
            adsSearchInterJSON.put("view_item", 3);

            JSONObject adsDownloadInterJSON = new JSONObject();
            adsDownloadInterJSON.put("isActive", true);
            adsDownloadInterJSON.put("unit_id", " ");
            adsDownloadInterJSON.put("view_item", 3);

            JSONObject adsPlayInterJSON = new JSONObject();
            adsPlayInterJSON.put("isActive", true);
            adsPlayInterJSON.put("unit_id", " ");
            adsPlayInterJSON.put("view_item", 3);

            adsJSON.put("ads_banner", adsBannerJSON);
            adsJSON.put("ads_search_inter", adsSearchInterJSON);
            adsJSON.put("ads_dl_inter", adsDownloadInterJSON);
            adsJSON.put("ads_play_inter", adsPlayInterJSON);

            object.put("ads", adsJSON);


            return object.toString();
   } catch (JSONException e) {
            e.printStackTrace();

        }

        // The fallback literal carries only isRahim, isApiActive, convert_url and the ads block.
        return "{\n" +
                "  \"isRahim\": false,\n" +
                "  \"isApiActive\": false,\n" +
                "  \"convert_url\": \"https://converter.example/hash.php\" ,\n" +
                "  \"ads\": {\n" +
                "    \"app_id\": \" \",\n" +
                "    \"ads_banner\": {\n" +
                "      \"isActive\": true,\n" +
                "      \"unit_id\": \" \"\n" +
                "    },\n" +
                "    \"ads_search_inter\": {\n" +
                "      \"isActive\": true,\n" +
                "      \"unit_id\": \" \",\n" +
                "      \"view_item\": 3\n" +
                "    },\n" +
                "    \"ads_dl_inter\": {\n" +
                "      \"isActive\": true,\n" +
                "      \"unit_id\": \" \",\n" +
                "      \"view_item\": 3\n" +
                "    },\n" +
                "    \"ads_play_inter\": {\n" +
                "      \"isActive\": true,\n" +
                "      \"unit_id\": \" \",\n" +
                "      \"view_item\": 3\n" +
                "    }\n" +
                "  }\n" +
                "}";
    }




    /**
     * getBaseUrl and getConvertUrl both return convert_url.
     */
    public String getBaseUrl() {
        return convert_url;
    }

    public String getSearchUrl() {
        return search_url;
    }

    public String getUserAgent() {
        return user_agent;
    }

    public String getSearchTag() {
        return search_tag;
    }
    public String getSearchItemTag() {
        return search_item_tag;
    }

    public String getConvertUrl() {
        return convert_url;
    }

    public String getConvertRef() {
        return convert_ref;
    }

    public String getConvertAgent() {
        return convert_agent;
    }

    public String getDlRef() {
        return dl_ref;
    }
    /**
     * getReward returns dl_ref, the same value as getDlRef.
     */
    public String getReward() {
        return dl_ref;
    }
    public boolean getApiActive() {
        return isApiActive;
    }

    /**
     * This change stays in memory only; it reaches the preferences only when save is called
     * afterwards.
     */
    public void setConvert_url(String convert_url) {
        this.convert_url = convert_url;
    }


    public boolean getIsUpdate(){return isUpdate;}
    public String getUpdate_msg(){return update_msg;}
    public String getUpdate_url(){return update_url;}
    public String getUpdate_version(){return update_version;}
    public String getUpdate_type(){return update_type;}
    public String getUpdate_key(){return update_key;}


    @Override
    public String toString() {
        // Prints only isRahim and the ads block; the URL and update fields are left out.
        return "Config{" +
                "isRahim=" + isRahim +
                ", ads=" + ads.toString() +
                '}';
    }

    /**
     * Holds the ad app id and four slots, one banner and three interstitials (search, download,
     * play); the field names match the JSON keys that Gson reads.
     */
    public static class AdsBean {


        private String app_id;
        private AdsBannerBean ads_banner;
        private AdsInterBean ads_search_inter;
        private AdsInterBean ads_dl_inter;
        private AdsInterBean ads_play_inter;

        /**
         * Constructor order is search, download, play; this differs from the field order in
         * fromJson's local variables.
         */
        public AdsBean(String appId, AdsBannerBean adsBanner, AdsInterBean adsSearchInter, AdsInterBean adsDownloadInter, AdsInterBean adsPlayInter) {
            this.app_id = appId;
            this.ads_banner = adsBanner;
            this.ads_search_inter = adsSearchInter;
            this.ads_dl_inter = adsDownloadInter;
            this.ads_play_inter = adsPlayInter;
        }

        public String getAppId() {
            return app_id;
        }

        public void setAppId(String appId) {
            this.app_id = appId;
        }

        public AdsBannerBean getAdsBanner() {
            return ads_banner;
        }

        public void setAdsBanner(AdsBannerBean adsBanner) {
            this.ads_banner = adsBanner;
        }

        public AdsInterBean getSearchInter() {
            return ads_search_inter;
        }

        public AdsInterBean getDownloadInter() {
            return ads_dl_inter;
        }

        public AdsInterBean getPlayInter() {
            return ads_play_inter;
        }

        /**
         * The search interstitial is the only slot with a setter; the other slots are replaced
         * only by building a new AdsBean.
         */
        public void setSearchInter(AdsInterBean adsInter) {
            this.ads_search_inter = adsInter;
        }

        @Override
        public String toString() {
            return "AdsBean{" +
                    "app_id='" + app_id + '\'' +
                    ", ads_banner=" + ads_banner +
                    ", ads_search_inter=" + ads_search_inter +
                    ", ads_dl_inter=" + ads_dl_inter +
                    ", ads_play_inter=" + ads_play_inter +
                    '}';
        }

        /**
         * Interstitial slot settings: an active flag, a unit id, and the view_item count read from
         * the "view_item" key.
         */
        public static class AdsInterBean {
            private boolean isActive;
            private String unit_id;
            private int view_item;

            public AdsInterBean(boolean isActive, String unitId, int viewItem) {
                this.isActive = isActive;
                this.unit_id = unitId;
                this.view_item = viewItem;
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }

            public String getUnitId() {
                return unit_id;
            }

            public void setUnitId(String unitId) {
                this.unit_id = unitId;
            }

            public int getViewItem() {
                return view_item;
            }

            public void setViewItem(int viewItem) {
                this.view_item = viewItem;
            }

            @Override
            public String toString() {
                return "AdsInterBean{" +
                        "isActive=" + isActive +
                        ", unit_id='" + unit_id + '\'' +
                        ", view_item=" + view_item +
                        '}';
            }
        }

        /**
         * Banner slot settings: like the interstitial slot but with no view_item.
         */
        public static class AdsBannerBean {
            private boolean isActive;
            private String unit_id;

            public AdsBannerBean(boolean isActive, String unitId) {
                this.isActive = isActive;
                this.unit_id = unitId;
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }

            public String getUnitId() {
                return unit_id;
            }

            public void setUnitId(String unitId) {
                this.unit_id = unitId;
            }

            @Override
            public String toString() {
                return "AdsBannerBean{" +
                        "isActive=" + isActive +
                        ", unit_id='" + unit_id + '\'' +
                        '}';
            }
        }
    }
}
