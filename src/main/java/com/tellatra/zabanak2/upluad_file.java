/*
 * Builds a POST around the form that was set beforehand and queues it on OkHttp. ProgressBody
 * passes the bytes through a counting sink on OkHttp's writing thread. Each new whole percent,
 * each failure and each answer is posted to mainHandler. The listener fields are read only inside
 * those posted runnables, so a listener set after upload() still gets events that arrive later.
 */
package com.tellatra.zabanak2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Sends one multipart form as a POST to url in the background. Callers set the listeners after
 * upload(), so each listener is looked up only when its event is delivered; every event is
 * delivered on the main thread.
 * Progress is the percent of the body sent (0 to 100), Completed means the server answered, and
 * Fail means no answer arrived (network error).
 */
public class upluad_file {

    String url;
    MultipartBody multipartBody;

    OnCompleted _OnCompleted;
    OnFail _OnFail;
    OnProgress _OnProgress;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public upluad_file(String url) {
        this.url = url;
    }

    public void setMultipartBody(MultipartBody multipartBody) {
        this.multipartBody = multipartBody;
    }

    public void setOnComplet(OnCompleted onCompleted) {
        _OnCompleted = onCompleted;
    }

    public void setOnFail(OnFail onFail) {
        _OnFail = onFail;
    }

    public void setOnProgress(OnProgress onProgress) {
        _OnProgress = onProgress;
    }

    /**
     * Call setMultipartBody first: the form present at this moment is the one wrapped and sent,
     * and a later setMultipartBody does not change a request already queued.
     */
    public void upload() {
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressBody(multipartBody))
                .build();

        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_OnFail != null) _OnFail.Fail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP answer arrives here, including statuses such as 404 or 500, so
                // Completed does not mean the server accepted the form. The body is never read,
                // and closing the response releases its connection.
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_OnCompleted != null) _OnCompleted.Completed();
                    }
                });
            }
        });
    }

    private void progress(final float percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_OnProgress != null) _OnProgress.Progress(percent);
            }
        });
    }

    /**
     * Wraps the form and reports each whole percent written. The last report is exactly 100.
     */
    class ProgressBody extends RequestBody {
        RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A form of unknown length reports -1 here. The total > 0 check below then skips every
            // progress report instead of dividing by it.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        // Long arithmetic keeps written * 100 from overflowing; for example, 1500
                        // of 4000 bytes gives 150000 / 4000 = 37.
                        int percent = (int) (written * 100 / total);
                        // Several writes within the same percent are reported once; lastPercent
                        // starts at -1 so that a first value of 0 is still sent.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress(percent);
                        }
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // The flush pushes the last buffered bytes through the counting sink; without it the
            // final write, and with it the report of 100, could stay in the buffer.
            buffered.flush();
        }
    }

    public interface OnCompleted {
        void Completed();
    }

    public interface OnFail {
        void Fail();
    }

    public interface OnProgress {
        void Progress(float progress);
    }
}
