/*
 * Static downloader: callRemoteDownloader wraps a request in a Task, lists it under its Context in
 * TASKS and submits it to a thread pool, and the worker runs download and then always forget.
 * download builds an OkHttp request, makes GETs conditional on the cached file's modification
 * time, writes successful bodies to the destination and reports one of three outcomes to the
 * listener on the worker thread. stopService and removeListeners act on a context's listed tasks
 * under the same lock.
 */
package com.pritalia.downloader;

import android.content.Context;

import com.pritalia.helper.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs DownloaderRequests in the background and keeps each answer in a file, so a caller can fall
 * back on the last good answer when a download fails. Requests are tracked per starting context,
 * so an activity that stops can drop its own.
 */
public final class Downloader {
    private static final Logger LOGGER = Logger.getLogger(Downloader.class);
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * One client serves every download. A connect taking over 15 s or a read stalling over 30 s
     * ends as an IOException, which is reported as a failure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * At most three downloads run at once; the others wait in the pool's queue, where stopService
     * can still cancel them.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Every access synchronizes on this map, since callers and workers touch it from different
     * threads; each entry keeps its Context until its last task is forgotten.
     */
    private static final Map<Context, List<Task>> TASKS = new HashMap<>();

    private Downloader() {
    }

    public static void callRemoteDownloader(Context context, DownloaderRequest request) {
        final Task task = new Task(context, request);
        synchronized (TASKS) {
            List<Task> tasks = TASKS.get(context);
            if (tasks == null) {
                tasks = new ArrayList<>();
                TASKS.put(context, tasks);
            }
            tasks.add(task);
            // Submitting inside the lock means mFuture is set before stopService, which takes the
            // same lock, can read it, and the task is already listed before its worker can call
            // forget.
            task.mFuture = EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(task);
                    } finally {
                        // In finally, so a task is removed even when download throws an unchecked
                        // exception.
                        forget(task);
                    }
                }
            });
        }
    }

    /**
     * Drops the downloads the context queued that have not begun yet; a running download ends and
     * reports as usual.
     */
    public static void stopService(Context context) {
        synchronized (TASKS) {
            List<Task> tasks = TASKS.get(context);
            if (tasks != null) {
                // Iterates over a copy because cancelled tasks are removed from the list during
                // the loop.
                for (Task task : new ArrayList<>(tasks)) {
                    // false: a task already running is left alone
                    if (task.mFuture.cancel(false)) {
                        // A task cancelled before it starts never runs, so its forget never comes
                        // and it must be removed here.
                        tasks.remove(task);
                    }
                }
                if (tasks.isEmpty()) {
                    TASKS.remove(context);
                }
            }
        }
    }

    /**
     * The downloads the context started still run and fill their files, but their listeners are
     * no longer called.
     */
    public static void removeListeners(Context context) {
        synchronized (TASKS) {
            List<Task> tasks = TASKS.get(context);
            if (tasks != null) {
                for (Task task : tasks) {
                    // Running and queued tasks both keep going; the volatile flag is checked by
                    // the notify methods before calling the listener.
                    task.mListening = false;
                }
            }
        }
    }

    /**
     * Dropping the context's key once its list is empty keeps finished contexts out of the map.
     */
    private static void forget(Task task) {
        synchronized (TASKS) {
            List<Task> tasks = TASKS.get(task.mContext);
            if (tasks != null) {
                tasks.remove(task);
                if (tasks.isEmpty()) {
                    TASKS.remove(task.mContext);
                }
            }
        }
    }

    private static void download(Task task) {
        DownloaderRequest request = task.mRequest;
        File destination = new File(request.getDestinationPath());
        String method = request.getMethod() != null ? request.getMethod().toUpperCase(Locale.US) : "GET";

        Request.Builder builder = new Request.Builder().url(request.getUrl());
        String contentType = null;
        if (request.getExtraHeaders() != null) {
            for (Map.Entry<String, String> header : request.getExtraHeaders().entrySet()) {
                // Content-Type is not sent as a header; it becomes the body's media type below, so
                // for a GET it is dropped.
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                } else if (!"Content-Length".equalsIgnoreCase(header.getKey())) {
                    // OkHttp counts the body's bytes itself
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if ("GET".equals(method)) {
            // Conditional GET: the cached file's modification time, formatted as an HTTP date,
            // lets the server answer 304 instead of resending the body. Other methods always
            // fetch.
            if (destination.exists()) {
                builder.header("If-Modified-Since", httpDate(destination.lastModified()));
            }
            builder.get();
        } else {
            MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
            // A null body becomes an empty one, since OkHttp requires a body for methods such as
            // POST.
            String postData = request.getPostData() != null ? request.getPostData() : "";
            builder.method(method, RequestBody.create(mediaType, postData));
        }

        Response response = null;
        try {
            response = CLIENT.newCall(builder.build()).execute();
            // 304 is tested before isSuccessful, which covers only 2xx; the cached file is handed
            // back unchanged.
            if (response.code() == 304) {
                notifyNotChanged(task, readFile(destination));
            } else if (response.isSuccessful()) {
                ResponseBody body = response.body();
                String content = body != null ? body.string() : "";
                // The file is written before the listener hears of the content. If the write
                // throws, the IOException reaches the catch and the listener gets elementFailed
                // with the old content.
                writeFile(destination, content);
                notifyDownloaded(task, content);
            } else {
                LOGGER.w("Download of " + request.getUrl() + " answered " + response.code());
                // Any non-2xx answer other than 304 is a failure; the cached copy, or null, goes
                // to the listener.
                notifyFailed(task, readFile(destination));
            }
        } catch (IOException e) {
            LOGGER.e("Download of " + request.getUrl() + " failed", e);
            notifyFailed(task, readFile(destination));
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    private static void notifyDownloaded(Task task, String content) {
        DownloaderRequest.DownloadStateListener listener = task.mRequest.getListener();
        if (task.mListening && listener != null) {
            listener.elementDownloaded(task.mRequest.getTargetUniqueId(), content);
        }
    }

    private static void notifyNotChanged(Task task, String cachedContent) {
        DownloaderRequest.DownloadStateListener listener = task.mRequest.getListener();
        if (task.mListening && listener != null) {
            listener.elementNotChangedSinceLastDL(task.mRequest.getTargetUniqueId(), cachedContent);
        }
    }

    private static void notifyFailed(Task task, String cachedContent) {
        DownloaderRequest.DownloadStateListener listener = task.mRequest.getListener();
        if (task.mListening && listener != null) {
            listener.elementFailed(task.mRequest.getTargetUniqueId(), cachedContent);
        }
    }

    private static String httpDate(long time) {
        // Built per call because several workers may format at once. The US locale and GMT zone
        // give English day and month names in universal time, as HTTP dates require.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /**
     * Null when there is no previous answer.
     */
    private static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends early.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, UTF_8);
        } catch (IOException e) {
            LOGGER.e("Cannot read " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Written beside the destination then renamed, so a reader never sees half an answer.
     */
    private static void writeFile(File destination, String content) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // If renameTo fails, the IOException reaches download's catch and the caller is told of a
        // failure.
        File temp = new File(destination.getPath() + ".part");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(content.getBytes(UTF_8));
        } finally {
            closeQuietly(out);
        }
        if (!temp.renameTo(destination)) {
            throw new IOException("Cannot write " + destination);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOGGER.w("Cannot close: " + e.getMessage());
            }
        }
    }

    private static final class Task {
        private final Context mContext;
        private final DownloaderRequest mRequest;
        /**
         * Volatile because removeListeners writes it on the caller's thread while the worker reads
         * it.
         */
        private volatile boolean mListening = true;
        private Future<?> mFuture;

        private Task(Context context, DownloaderRequest request) {
            mContext = context;
            mRequest = request;
        }
    }
}
