/*
 * Keeps app configuration in an in-memory cache backed by a database table of string values, keyed
 * by config name. Readers call the get, getMap, getArray and tag methods: each checks the shared
 * synchronized map first, and on a miss loads the row through getFromDB, parses it with Gson and
 * caches the result. Writes come through update(), from the bundled assets file on first start or
 * from getConfigFromServer's background thread. update() stores each entry in the database and
 * drops its cached copy, so the next read parses the new value.
 */
package com.zenbetra.armeetin;

import android.text.TextUtils;

import com.zenbetra.armeetin.database.DataBaseHelper;
import com.zenbetra.armeetin.database.model.ConfigModel;
import com.zenbetra.armeetin.http.model.HDConfig;
import com.zenbetra.armeetin.http.model.HDData;
import com.zenbetra.armeetin.http.model.HDUserTAG;
import com.zenbetra.armeetin.model.IDTagModel;
import com.zenbetra.armeetin.util.StringUtils;
import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {
    /**
     * Static fields initialise in order, so this constructor runs before configs, ID_TAG_TYPE and
     * USER_TAG_TYPE get their initial values. It must not read the type tokens. The map it assigns
     * to configs is then replaced by a fresh empty one. Nothing is lost, because update() only
     * removes cache entries.
     */
    private static ConfigManager _instance = new ConfigManager();
    private static Map<String, Object> configs = Collections.synchronizedMap(new HashMap<String, Object>());

    private static TypeToken<List<IDTagModel>> ID_TAG_TYPE = new TypeToken<List<IDTagModel>>() {
    };
    private static TypeToken<HDUserTAG> USER_TAG_TYPE = new TypeToken<HDUserTAG>() {
    };


    private ConfigManager() {
        // Needed because configs is still null here; update() below calls configs.remove.
        configs = Collections.synchronizedMap(new HashMap<String, Object>());

        // POST_TAGS acts as the marker for a filled table: with no such row, the whole assets file
        // is imported.
        ConfigModel cfg = getFromDB(Keys.POST_TAGS);
        if (cfg == null) {
            // 数据库中还没有配置时，用 assets 中的默认配置初始化
            InputStream in = null;
            try {
                in = MeetInApplication.getContext().getAssets().open("configs.json");
                // An empty or unreadable file leaves the table empty. Later reads then get null,
                // empty strings or empty collections.
                int size = in.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    in.read(buffer);

                    String text = new String(buffer, "UTF-8");
                    if (null != text && StringUtils.isNotBlank(text)) {
                        Gson gson = new Gson();
                        HDConfig config = gson.fromJson(text, HDConfig.class);
                        update(config.getConfig());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The instance is created eagerly, so synchronized only serialises this getter. The cache,
     * which the server thread changes through update(), is a synchronized map of its own.
     */
    public static synchronized ConfigManager get() {
        return _instance;
    }

    /**
     * Looks up the label in the MSG_EXPRESSION_DISPLAY map and wraps it in brackets. For example,
     * a stored value "smile" gives "[smile]". An unknown label gives the fixed bracketed text
     * below.
     */
    public String getEmoji(String label) {
        Map<String, Object> map = getMap(Keys.MSG_EXPRESSION_DISPLAY);
        String value = (String) map.get(label);
        if (value != null) {
            return "[" + value + "]";
        } else {
            return "[表情]";
        }


    }

    /**
     * Searches the male list first and returns the first match at once. Only if none matches does
     * it search the female list. Returns null when the id is in neither list or no USER_TAGS row
     * exists.
     */
    public String getUserTag(String id) {
        HDUserTAG hdUserTAG = (HDUserTAG) configs.get(Keys.USER_TAGS);
        if (hdUserTAG == null) {
            hdUserTAG = getUserTags();
        }
        String userTag = null;
        if (hdUserTAG != null) {
            List<IDTagModel> maleList = hdUserTAG.getMale();
            if (maleList != null && maleList.size() > 0) {
                for (IDTagModel tagModel : maleList) {
                    if (tagModel.getId().equals(id)) {
                        return tagModel.getTag();
                    }
                }
            }
            List<IDTagModel> femaleList = hdUserTAG.getFemale();
            if (femaleList != null && femaleList.size() > 0) {
                for (IDTagModel tagModel : femaleList) {
                    if (tagModel.getId().equals(id)) {
                        userTag = tagModel.getTag();
                        break;
                    }
                }
            }

        }
        return userTag;
    }

    public HDUserTAG getUserTags() {
        return get(Keys.USER_TAGS, USER_TAG_TYPE);
    }

    public String getPostTag(String id) {
        // This derived id-to-tag map lives only in memory under a private key. update() clears
        // it together with POST_TAGS, so it is built again from the new tags.
        Map<String, String> map = (Map<String, String>) configs.get(Keys._POST_TAGS_MAP);
        if (map == null) {

            // If there are no POST_TAGS, nothing is cached here, so each call tries to build the
            // map again. For a duplicate id, the tag listed later wins.
            List<IDTagModel> postTags = getPostTags();
            if (postTags != null) {
                map = new HashMap<String, String>(postTags.size());
                for (IDTagModel model : postTags) {
                    map.put(model.getId(), model.getTag());
                }
                configs.put(Keys._POST_TAGS_MAP, map);
            }

        }

        return map != null ? map.get(id) : null;
    }

    /**
     * Returns new copies with selected cleared, so callers can change the selection without
     * touching the cached list shared by all callers. Returns null, not an empty list, when no
     * POST_TAGS row exists.
     */
    public List<IDTagModel> getPostTags() {
        List<IDTagModel> copies = new ArrayList<IDTagModel>();
        List<IDTagModel> list = get(Keys.POST_TAGS, ID_TAG_TYPE);
        if (list == null) {
            return null;
        } else {
            for (IDTagModel model : list) {
                IDTagModel copy = new IDTagModel(model.getId(), model.getTag());
                copy.setSelected(false);
                copies.add(copy);
            }
            return copies;
        }

    }

    /**
     * Generic read: the stored text is parsed with Gson into the token's type and cached. A
     * missing row caches nothing and returns null, so the database is queried again on every later
     * call for that key.
     */
    public <T> T get(String key, TypeToken<T> type) {
        T value = (T) configs.get(key);
        if (value == null) {
            ConfigModel m = getFromDB(key);
            if (m != null) {
                String str = m.getValue();
                value = new Gson().fromJson(str, type.getType());
                configs.put(key, value);
            }

        }

        return value;
    }

    public String get(String key) {
        String v;
        // This key always yields the fixed text below. The cache and database are never consulted
        // for it.
        if (TextUtils.equals(key, Keys.MSG_PUBLISH_PLACEHOLDER)) {
            v = "我有一个金光闪闪的想法要说...";
        } else {
            v = (String) configs.get(key);
            // An empty cached string counts as a miss, so keys that are stored as empty or missing
            // go back to the database on each call.
            if (TextUtils.isEmpty(v)) {
                ConfigModel m = getFromDB(key);
                // A missing row becomes "" rather than null, so callers of this overload always
                // get a non-null string.
                v = m == null ? "" : m.getValue();
                configs.put(key, v);
            }
        }

        return v;
    }

    /**
     * Unlike get(key, type), a missing row caches an empty map. Later calls then skip the database
     * until update() removes the entry.
     */
    public Map<String, Object> getMap(String key) {
        Map<String, Object> map = (Map<String, Object>) configs.get(key);
        if (map == null) {
            ConfigModel m = getFromDB(key);
            if (m == null) {
                map = new HashMap<String, Object>();
            } else {
                String str = m.getValue();
                Type classType = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                map = new Gson().fromJson(str, classType);
            }
            configs.put(key, map);
        }

        return map;
    }

    /**
     * Same caching rule as getMap. The stored text must be a JSON array of objects, or Gson throws
     * here.
     */
    public List<Map<String, Object>> getArray(String key) {
        List<Map<String, Object>> array = (List<Map<String, Object>>) configs.get(key);
        if (array == null) {
            ConfigModel m = getFromDB(key);
            if (m == null) {
                array = new ArrayList<Map<String, Object>>();
            } else {
                String str = m.getValue();
                Type classType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType();
                array = new Gson().fromJson(str, classType);
            }
            configs.put(key, array);
        }

        return array;
    }

    /**
     * Returns null both when the row is absent and when the query throws SQLException. Callers
     * cannot tell the two apart.
     */
    private ConfigModel getFromDB(String id) {
        ConfigModel m = null;
        try {
            m = DataBaseHelper.getInstance().getConfigDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Writes every top-level entry of the JSON object as one row, replacing any existing row with
     * the same id. Primitives are stored as their bare text and everything else as JSON. For
     * example, {"A":"hi","B":{"k":1}} stores A as hi and B as {"k":1}.
     */
    public void update(JsonObject config) {
        if (config != null) {
            Gson gson = new Gson();
            for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();

                ConfigModel cfg = new ConfigModel();
                cfg.setId(key);
                if (value instanceof JsonPrimitive) {
                    cfg.setValue(value.getAsString());
                } else {
                    cfg.setValue(gson.toJson(value));
                }

                try {
                    DataBaseHelper.getInstance().getConfigDao().createOrUpdate(cfg);
                    // The cache entry is dropped only after a successful write. If the write
                    // throws, the old cached value stays in use.
                    configs.remove(key);
                    // The derived id-to-tag map must be dropped too, or getPostTag would keep
                    // serving the old tags.
                    if (Keys.POST_TAGS.equals(key)) {
                        configs.remove(Keys._POST_TAGS_MAP);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on a new thread each call, with no guard against overlapping calls. It sends the stored
     * configVersion so the server can answer relative to it.
     */
    public void getConfigFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = UrlManager.getConfigs("" + MeetInSharedPreferences.getDataVersion(
                        MeetInApplication.getContext(),
                        "configVersion"));
                String config = SyncHttpUtil
                        .executeHttpGet(url, UrlManager.getDefaultHttpHeader());
                System.out.println("url:"+url);
                System.out.println("config:"+config);

                if (config != null) {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<HDData<HDConfig>>() {
                        }.getType();
                        HDData<HDConfig> hdConfig = gson.fromJson(config, type);
                        // Only a response with code 0 and a non-null data part is applied. Any
                        // parse or null error is caught below, and the stored version is left as
                        // it was.
                        if (hdConfig.getCode() == 0) {
                            if (hdConfig.getData() != null) {

                                update(hdConfig.getData().getConfig());
                                // The new version is saved after update() returns. update()
                                // catches database failures per entry, so the version advances
                                // even if some rows were not written.
                                MeetInSharedPreferences.setDataVersion(
                                        MeetInApplication.getContext(),
                                        "configVersion",
                                        hdConfig.getData().getConfigVersion());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Names of the config entries used as row ids and cache keys.
     */
    public static class Keys {
        public static final String POST_TAGS = "POST_TAGS";

        /**
         * Cache-only key for getPostTag's derived map. Nothing in this class writes it to the
         * database.
         */
        public static final String _POST_TAGS_MAP = "_POST_TAGS_MAP";

        public static final String USER_TAGS = "USER_TAGS";

        public static final String MSG_PUBLISH_PLACEHOLDER = "MSG_PUBLISH_PLACEHOLDER";
        public static final String MSG_PUBLISHER_CANCELCONFIRM = "MSG_PUBLISHER_CANCELCONFIRM";

        public static final String MSG_LOCCARD_LOCKED = "MSG_LOCCARD_LOCKED";
        public static final String MSG_LOCCARD_LOCAL = "MSG_LOCCARD_LOCAL";
        public static final String MSG_LOCCARD_BASECAMP = "MSG_LOCCARD_BASECAMP";
        public static final String MSG_LOCCARD_SEEK = "MSG_LOCCARD_SEEK";
        public static final String MSG_LOCCARD_CONTENT = "MSG_LOCCARD_CONTENT";

        public static final String MSG_FEEDSTREAM_NONETWORK = "MSG_FEEDSTREAM_NONETWORK";
        public static final String MSG_FEEDDETAIL_NOCOMMENT = "MSG_FEEDDETAIL_NOCOMMENT";
        public static final String MSG_FEEDDELET_DELETING = "MSG_FEEDDELET_DELETING";
        public static final String MSG_FEEDDELET_FAILED = "MSG_FEEDDELET_FAILED";
        public static final String MSG_FEEDDELET_SUCCESS = "MSG_FEEDDELET_SUCCESS";

        public static final String MSG_REPORTING_REPORTING = "MSG_REPORTING_REPORTING";
        public static final String MSG_REPORTING_SUCCESS = "MSG_REPORTING_SUCCESS";

        // 倾听和传遇入口
        public static final String ROAM_BUTTON_DISPLAY = "ROAM_BUTTON_DISPLAY";
        // 地图定位好位置，纵向距离，单位（米）
        public static final String KEY_MAPVIEW_FIXLOCATION_DISTANCEA = "MAPVIEW_FIXLOCATION_DISTANCEA";

        //第三方登录开关
        public static final String OPENPLATFORM_LOGIN_SWITCH = "OPENPLATFORM_LOGIN_SWITCH";
        public static final String ANDROID_WEIXIN_SWITCH = "ANDROID_WEIXIN_SWITCH";
        public static final String ANDROID_WEIBO_SWITCH = "ANDROID_WEIBO_SWITCH";
        public static final String ANDROID_QQ_SWITCH = "ANDROID_QQ_SWITCH";


        public static final String MSG_LOGIN_LOGING = "MSG_LOGIN_LOGING";

        // 第三方平台分享
        public static final String SHARE_APP_TITLE = "SHARE_APP_TITLE";
        public static final String SHARE_APP_DESCRIPTION = "SHARE_APP_DESCRIPTION";
        public static final String SHARE_APP_THUMB = "SHARE_APP_THUMB";
        public static final String SHARE_APP_URL = "SHARE_APP_URL";
        public static final String MSG_EXPRESSION_DISPLAY = "MSG_EXPRESSION_DISPLAY";

        //个人信息
        public static final String MSG_PROFILE_NOPOSTPROMPT = "MSG_PROFILE_NOPOSTPROMPT";
        //个人信息编辑
        public static final String MSG_PROFILEEDITOR_NICKNAME_SAVING = "MSG_PROFILEEDITOR_NICKNAME_SAVING";

        public static final String MSG_CONTENTDELETE_COMMENT = "MSG_CONTENTDELETE_COMMENT";
        public static final String MSG_CONTENTDELETE_POST = "MSG_CONTENTDELETE_POST";
        //注册登录页面
        public static final String MSG_REGISTER_REGISTING = "MSG_REGISTER_REGISTING";
        public static final String MSG_REGISTER_NOPHONENUMBER = "MSG_REGISTER_NOPHONENUMBER";
        public static final String MSG_REGISTER_NOCONFIRMATIONCODE = "MSG_REGISTER_NOCONFIRMATIONCODE";
        public static final String MSG_REGISTER_GENDERALERT = "MSG_REGISTER_GENDERALERT";
        public static final String MSG_REGISTER_WRONGPHONENUMBER = "MSG_REGISTER_WRONGPHONENUMBER";
        public static final String MSG_REGISTER_NOGENDER = "MSG_REGISTER_NOGENDER";
        public static final String MSG_REGISTER_NOPHOTO = "MSG_REGISTER_NOPHOTO";
        public static final String MSG_REGISTER_NONICKNAME = "MSG_REGISTER_NONICKNAME";
        public static final String MSG_REGISTER_NOCONTENT = "MSG_REGISTER_NOCONTENT";
        public static final String MSG_REGISTER_NICKNAMEOVERLIMIT = "MSG_REGISTER_NICKNAMEOVERLIMIT";

    }
}
