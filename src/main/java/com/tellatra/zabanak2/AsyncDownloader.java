/*
 * Downloads the file at URL with OkHttp on the AsyncTask background thread and saves it in the
 * directory Patch, named after the last path segment of the URL. Percent progress is published
 * while bytes are copied, and onPostExecute calls OnDownload or OnFail on the UI thread. Set the
 * listeners before execute() so that no callback is missed.
 */
package com.tellatra.zabanak2;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AsyncDownloader extends AsyncTask<Void, Long, Boolean> {
    public static final int DOWNLOAD_CHUNK_SIZE = 2048;
    public String URL;
    public String Patch;
    File file;

    public AsyncDownloader(String URL, String Patch) {
        this.URL = URL;
        this.Patch = Patch;
    }

    OnProgress _OnProgress;
    OnFail _OnFail;
    OnDownload _OnDownload;

    public void setOnProgress(OnProgress onProgress) {
        this._OnProgress = onProgress;
    }

    public void setOnFail(OnFail onFail) {
        this._OnFail = onFail;
    }

    public void setOnDownload(OnDownload onDownload) {
        this._OnDownload = onDownload;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        OkHttpClient httpClient = new OkHttpClient();
        Call call = httpClient.newCall(new Request.Builder().url(URL).get().build());
        try {
            Response response = call.execute();
            try {
                if (response.code() == 200) {
                    // Example: a URL ending in "/sounds/cat.mp3" is saved as cat.mp3 inside Patch,
                    // and any existing file of that name is overwritten.
                    file = new File(Patch, URL.substring(URL.lastIndexOf("/") + 1, URL.length()));
                    // contentLength is -1 when the server sends no length, and no progress is
                    // published in that case.
                    long contentLength = response.body().contentLength();
                    BufferedSource source = response.body().source();
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    try {
                        Buffer sinkBuffer = sink.buffer();
                        long totalBytesRead = 0;
                        int bufferSize = 8 * 1024;
                        // Each read moves up to 8 KiB from the response into the sink's buffer and
                        // emit() writes it to the file, so only one chunk is held in memory at a
                        // time.
                        for (long bytesRead; (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {
                            sink.emit();
                            totalBytesRead += bytesRead;
                            if (contentLength > 0) {
                                // Example: 4096 of 16384 bytes gives 25. Multiplying before
                                // dividing keeps integer division from truncating early values to
                                // 0.
                                Long progress = (totalBytesRead * 100) / contentLength;
                                this.publishProgress(progress);
                            }
                        }
                    } finally {
                        sink.close();
                    }
                } else {
                    // A reply other than 200 wrote nothing: reported through OnFail.
                    return false;
                }
            } finally {
                // The response body is closed on both the 200 and the non-200 paths.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException is reported through OnFail instead of OnDownload. A file cut off
            // part way is deleted, so a retry fetches it again.
            if (file != null) file.delete();
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // Runs on the UI thread and passes the percent as a whole number from 0 to 100.
        if (_OnProgress != null)
            _OnProgress.Progress(values[0].intValue());
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The result is true only when doInBackground finished writing a 200 response.
        if (aBoolean) {
            if (_OnDownload != null)
                _OnDownload.Download();
        } else {
            if (_OnFail != null)
                _OnFail.Fail();
        }
    }

    interface OnProgress {
        void Progress(float persent);
    }

    interface OnFail {
        void Fail();
    }

    interface OnDownload {
        void Download();
    }
}
