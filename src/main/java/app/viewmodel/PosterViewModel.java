package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalvizo.banner.model.PosterThumbFull;
import com.dalvizo.banner.model.PosterWithList;
import com.dalvizo.banner.utility.ResultStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.async.Resource;

/**
 * Loads the poster categories from the poster server.
 */
public final class PosterViewModel extends ViewModel {

    /**
     * GETs {serverUrl}/api/categories on a background thread and posts the parsed list as SUCCESS,
     * or ERROR when the request or the parsing fails. The server's category list takes no paging,
     * so page, offset and categoryId (the caller sends 1, 0, "0") are not sent.
     */
    public LiveData<Resource<PosterWithList>> fetchPosters(String serverUrl, int page, int offset, String categoryId) {
        MutableLiveData<Resource<PosterWithList>> result = new MutableLiveData<>();
        new Thread(() -> {
            try {
                result.postValue(new Resource<>(ResultStatus.SUCCESS, parse(get(serverUrl + "/api/categories"))));
            } catch (Exception e) {
                result.postValue(new Resource<>(ResultStatus.ERROR, null));
            }
        }).start();
        return result;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static PosterWithList parse(String json) throws Exception {
        JSONArray data = new JSONObject(json).getJSONArray("data");
        List<PosterWithList.Category> categories = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject category = data.getJSONObject(i);
            JSONArray posters = category.getJSONArray("poster_list");
            ArrayList<PosterThumbFull> posterList = new ArrayList<>();
            for (int j = 0; j < posters.length(); j++) {
                JSONObject poster = posters.getJSONObject(j);
                posterList.add(new PosterThumbFull(poster.getInt("post_id"), poster.getString("post_thumb"), poster.getString("ratio")));
            }
            categories.add(new PosterWithList.Category(category.getString("cat_id"), category.getString("cat_name"), posterList));
        }
        return new PosterWithList(categories);
    }
}
