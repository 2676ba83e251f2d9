package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), whose cloud service can't
 * be reached here: fetchAndActivate reads the values from a local JSON object file whose path the
 * Java system property {@value #CONFIG_FILE_PROPERTY} names (string values as they are, other
 * values as their JSON text). The file is read on every fetch; the fetch interval is kept but
 * not applied.
 */
public class FirebaseRemoteConfig {

    /** The Java system property naming the JSON file fetchAndActivate reads. */
    public static final String CONFIG_FILE_PROPERTY = "remoteconfig.file";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** A failed task when the property or file is missing or the file is no JSON object. */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IllegalStateException(CONFIG_FILE_PROPERTY + " is not set"));
        }
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
        synchronized (activated) {
            activated.clear();
            activated.putAll(values);
        }
        return Tasks.forResult(true);
    }

    /** The activated value, "" when there is none. */
    public String getString(String key) {
        synchronized (activated) {
            String value = activated.get(key);
            return value == null ? "" : value;
        }
    }
}
