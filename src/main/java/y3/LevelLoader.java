/*
 * Builds the word game's LevelSet from a JSON asset. load opens the asset and closes it again, and
 * read drains a stream into memory, parses it and makes one Level per entry in file order. A
 * missing key or a wrong type throws JSONException, so no partly filled set is returned.
 */
package y3;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t3.Level;
import t3.LevelSet;

/**
 * Reads the word levels from assets/levels_en.json:
 * {"letters": "ABC…", "levels": [{"word": "SANTA", "image": "img1"}, …]}.
 */
public class LevelLoader {

    public static LevelSet load(Context context) throws JSONException, IOException {
        try (InputStream in = context.getAssets().open("levels_en.json")) {
            return read(in);
        }
    }

    static LevelSet read(InputStream in) throws JSONException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // A read may return fewer bytes than the buffer holds, so exactly n bytes are copied each
        // time; -1 marks the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        // The bytes are decoded only after all of them have arrived, so a multi-byte UTF-8 letter
        // split across two reads stays whole.
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        JSONArray array = json.getJSONArray("levels");
        List<Level> levels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject level = array.getJSONObject(i);
            levels.add(new Level(level.getString("word"), level.getString("image")));
        }
        return new LevelSet(levels, json.getString("letters"));
    }
}
