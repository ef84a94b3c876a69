package bellanix.dailybible.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JsonLoader {

    /**
     * The daily verse JSON bundled as the asset "default_verse.json", shown before any verse has
     * been fetched. Empty when the asset cannot be read.
     */
    public static String loadDefaultVerse(Context context) {
        try (InputStream in = context.getAssets().open("default_verse.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
