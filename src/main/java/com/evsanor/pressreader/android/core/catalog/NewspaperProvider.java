/*
 * Holds the newspapers and section names of the latest catalog in memory and mirrors the raw
 * catalog JSON to catalog.json in the app's files folder. The constructor reloads that file, so
 * the previous catalog is available before any network read. The update method parses new JSON and
 * then rewrites the file. Readers filter the list or map a section id to its name. Every public
 * method except getCount is synchronized, and getCount goes through the synchronized
 * getNewspapers.
 */
package com.evsanor.pressreader.android.core.catalog;

import android.content.Context;

import com.evsanor.pressreader.android.core.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The newspapers of the last catalog loaded, kept in a file so that they are there at the next
 * start, with or without a network.
 */
public class NewspaperProvider {

    private final File mFile;
    private final List<Newspaper> mNewspapers = new ArrayList<>();
    private final Map<String, String> mSectionNames = new HashMap<>();

    public NewspaperProvider(Context context) {
        mFile = new File(context.getFilesDir(), "catalog.json");
        // A missing file, or one that cannot be read, leaves the provider empty until update is
        // called.
        if (mFile.exists()) {
            try {
                parse(FileUtil.readText(new FileInputStream(mFile)));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a catalog: {"sections": [{"id", "name"}], "newspapers": [newspaper]}, and keeps it.
     */
    public synchronized void update(String catalogJson) throws JSONException, IOException {
        // Parsing comes first, so JSON that throws is never written to the file.
        parse(catalogJson);
        FileOutputStream out = new FileOutputStream(mFile);
        try {
            out.write(catalogJson.getBytes("UTF-8"));
        } finally {
            FileUtil.closeStream(out);
        }
    }

    private void parse(String catalogJson) throws JSONException {
        JSONObject catalog = new JSONObject(catalogJson);
        JSONArray sections = catalog.getJSONArray("sections");
        JSONArray newspapers = catalog.getJSONArray("newspapers");
        // Both arrays are fetched before anything is cleared, so a catalog that lacks either key
        // throws while the old data is still in place.
        mSectionNames.clear();
        mNewspapers.clear();
        for (int i = 0; i < sections.length(); i++) {
            mSectionNames.put(sections.getJSONObject(i).getString("id"), sections.getJSONObject(i).getString("name"));
        }
        for (int i = 0; i < newspapers.length(); i++) {
            mNewspapers.add(new Newspaper(newspapers.getJSONObject(i)));
        }
    }

    public synchronized List<Newspaper> getNewspapers(NewspaperFilter filter) {
        List<Newspaper> result = new ArrayList<>();
        for (Newspaper newspaper : mNewspapers) {
            if (filter.accept(newspaper)) {
                result.add(newspaper);
            }
        }
        return result;
    }

    public int getCount(NewspaperFilter filter) {
        return getNewspapers(filter).size();
    }

    /**
     * The name of a catalog section, or its id when the catalog does not name it.
     */
    public synchronized String getSectionName(String sectionId) {
        String name = mSectionNames.get(sectionId);
        // For example, an id "sports" that is absent from the sections array comes back as
        // "sports".
        return name == null ? sectionId : name;
    }
}
