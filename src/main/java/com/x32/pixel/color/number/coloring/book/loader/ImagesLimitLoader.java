package com.x32.pixel.color.number.coloring.book.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;
import com.x32.pixel.color.number.coloring.book.provider.tables.ImagesTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the image server for one page of pictures around dateTime (bottom: older than it, else
 * newer), stores them, and answers a cursor over every stored picture, newest first. Offline, or
 * when the request fails, it answers what is stored.
 */
public class ImagesLimitLoader extends AsyncTaskLoader<Cursor> {

    /**
     * Pictures a page. A page has to overfill the grid, or the list cannot be scrolled to its end
     * and the next page is never asked for.
     */
    private static final int LIMIT = 20;
    private static final int TIMEOUT = 15000;

    private final String dateTime;
    private final String category;
    private final boolean bottom;

    public ImagesLimitLoader(Context context, String dateTime, String category, boolean bottom) {
        super(context);
        this.dateTime = dateTime;
        this.category = category;
        this.bottom = bottom;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        if (CalcLab.isInternetConnection(context)) {
            try {
                ImagesTable.saveImages(context, readImages(request(context)));
            } catch (IOException | JSONException e) {
                // The stored pictures are shown
            }
        }
        return context.getContentResolver().query(Images.CONTENT_URI, Images.ALL_COLUMNS_PROJECTION,
                null, null, Images.DESC_ORDER);
    }

    private String request(Context context) throws IOException {
        URL url = new URL(context.getString(R.string.images_url)
                + "?category=" + URLEncoder.encode(category, "UTF-8")
                + "&date_time=" + URLEncoder.encode(dateTime, "UTF-8")
                + "&bottom=" + (bottom ? 1 : 0)
                + "&limit=" + LIMIT);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static List<PixelImage> readImages(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<PixelImage> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new PixelImage(item.getInt("id"), item.getString("date_time_create"),
                    item.getInt("width"), item.getInt("height"), item.getString("code"),
                    item.getBoolean("paid"), item.optString("desc")));
        }
        return list;
    }
}
