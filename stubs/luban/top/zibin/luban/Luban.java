// A small replacement for the Luban image compression library, written for this app: a file at least ignoreBy KB
// large that the filter accepts is decoded with a power-of-two sample size (long side brought to at most 1280 px),
// turned upright by its EXIF orientation and saved as a JPEG (quality 60) in the cache; any other file is handed
// back as it is. The work runs off the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Luban {
    private static final int MAX_SIDE = 1280;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreKb = 100;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder ignoreBy(int size) {
            ignoreKb = size;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final File cacheDir = new File(context.getCacheDir(), "luban_disk_cache");
            for (final File file : files) {
                if (listener != null) main.post(listener::onStart);
                EXECUTOR.execute(() -> {
                    try {
                        File result = compress(file, cacheDir);
                        if (listener != null) main.post(() -> listener.onSuccess(result));
                    } catch (Throwable e) {
                        if (listener != null) main.post(() -> listener.onError(e));
                    }
                });
            }
        }

        private File compress(File file, File cacheDir) throws IOException {
            String path = file.getAbsolutePath();
            if (file.length() <= ignoreKb * 1024L || (predicate != null && !predicate.apply(path))) return file;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("Not an image: " + path);
            // Luban itself picks the sample size from the image's aspect ratio and long side. This
            // stub only doubles the sample until the long side is at most 1280 px. For example,
            // 4000x3000 gives 4000/2 = 2000, still above 1280, then 4000/4 = 1000, so the sample
            // is 4.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) throw new IOException("Cannot decode " + path);
            int degrees = rotation(path);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) throw new IOException("Cannot create " + cacheDir);
            File out = new File(cacheDir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)) throw new IOException("Cannot encode " + path);
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private static int rotation(String path) {
            try {
                switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
