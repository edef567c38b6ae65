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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                fetch(serverUrl + "/api/categories", body);
                result.postValue(new Resource<>(ResultStatus.SUCCESS, parse(body.toString("UTF-8"))));
            } catch (Exception e) {
                result.postValue(new Resource<>(ResultStatus.ERROR, null));
            }
        }).start();
        return result;
    }

    /**
     * Copies the body of a 200 answer into out and closes out; any other answer throws. The
     * template download (DownloadActivity) fetches through it too.
     */
    public static void fetch(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (OutputStream target = out) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FileNotFoundException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                target.write(buffer, 0, n);
            }
            in.close();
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
