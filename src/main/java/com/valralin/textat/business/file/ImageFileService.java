/*
 * Loads bitmaps into ImageViews in the background and shrinks photos for upload. displayImage
 * records which path each view should show, then either serves a cached bitmap at once or submits
 * a PhotosLoader to a five-thread pool. The loader reads from a URL or a local file, caches the
 * result and posts a BitmapDisplayer through the handler, which sets the view and notifies the
 * listener. Both background steps compare the view's recorded path with their own, so a view
 * rebound to another path meanwhile keeps the newer image. decodeFileForUpload works on its own:
 * it writes a scaled, JPEG-compressed copy under external storage and returns its path.
 */
package com.valralin.textat.business.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.valralin.textat.TextAtException;
import com.valralin.textat.business.file.util.MemoryCache;
import com.valralin.textat.dao.ImageDao;
import com.valralin.textat.model.ImageFileInfo;
import com.valralin.textat.model.ImageFolderInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android에 전송할 이미지 자원 처리를 위한 서비스
 */
public class ImageFileService {
    /**
     * Bitmaps keyed by the path or URL passed to displayImage; emptied on an OutOfMemoryError
     * during loading and by clearCache.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Path each view was last asked to show. Weak keys let discarded views drop out, and the
     * synchronized wrapper is needed because pool threads read it while the caller writes it.
     */
    private final Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Runs PhotosLoader tasks on five fixed worker threads.
     */
    private final ExecutorService executorService;

    /**
     * Receives BitmapDisplayer tasks, so view updates run on the thread that owns this handler's
     * looper.
     */
    private final Handler handler;
    private final ImageDao imageDao;

    private final Context context;

    /**
     * One shared listener: each displayImage call replaces it, so a load that finishes later
     * reports to whichever listener was set last.
     */
    protected OnImageLoadingListener onImageLoadingListener;

    public void setOnImageLoadingListener(
            final OnImageLoadingListener onImageLoadingListener
    ) {
        this.onImageLoadingListener = onImageLoadingListener;
    }

    public interface OnImageLoadingListener {
        void onFinish(boolean loaded);
    }

    /**
     * 생성자
     *
     * @param context
     */
    public ImageFileService(final Context context,
                            final Handler handler
    ) {
        this.context = context;
        this.executorService = Executors.newFixedThreadPool(5);
        this.imageDao = new ImageDao();
        this.handler = handler;
    }

    /**
     * 이미지 폴더 리스트 조회
     *
     * @return 이미지 폴더 리스트
     * @throws Exception
     */
    public List<ImageFolderInfo> getImageFolderList() throws Exception {
        return imageDao.getImageFolderList(context);
    }

    /**
     * 이미지 파일 리스트 조회
     *
     * @return 이미지 파일 리스트
     * @throws Exception
     */
    public List<String> getImageFileList() throws Exception {
        return imageDao.getImageFileList(context);
    }

    /**
     * 이미지를 보여줌
     *
     * @param filePath
     * @param imgView
     */
    public void displayImage(final String filePath,
                             final ImageView imgView,
                             final OnImageLoadingListener onImageLoadingListener
    ) {
        // Uses 0 as the placeholder resource id.
        displayImage(filePath, imgView, 0, onImageLoadingListener);
    }

    /**
     * 이미지를 보여줌
     *
     * @param filePath
     * @param imgView
     */
    public void displayImage(final String filePath,
                             final ImageView imgView,
                             final int defaultResourceId,
                             final OnImageLoadingListener onImageLoadingListener
    ) {
        this.onImageLoadingListener = onImageLoadingListener;
        // A repeat request for the path the view already holds returns here with no reload and no
        // callback, though the listener has already been replaced above.
        if (imageViews.get(imgView) != null && imageViews.get(imgView).equals(filePath)) {
            return;
        }
        // Registering before the cache lookup lets a pending loader for this view's previous path
        // see the change and drop its result.
        imageViews.put(imgView, filePath);
        final Bitmap bitmap = memoryCache.get(filePath);

        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
            if (onImageLoadingListener != null) {
                onImageLoadingListener.onFinish(true);
            }
        } else {
            // On a cache miss the view shows the placeholder until the posted BitmapDisplayer
            // replaces it.
            queuePhoto(filePath, imgView);
            imgView.setImageResource(defaultResourceId);
        }
    }

    /**
     * 비트맵을 조회하는 쓰레드를 등록
     *
     * @param filePath
     * @param imageView
     */
    private void queuePhoto(final String filePath, final ImageView imageView) {
        final ImageFileInfo imageFileInfo = new ImageFileInfo(filePath, imageView);
        executorService.submit(new PhotosLoader(imageFileInfo));
    }

    /**
     * 쓰래드에서 URL로 부터 이미지를 읽어옴
     *
     * @param imgUrl 다운로드 받을 이미지 경로
     * @return bitmap
     */
    private Bitmap getBitmapFromUrl(final String imgUrl) {
        // Any failure, errors included, yields null; an OutOfMemoryError also empties the cache to
        // free bitmap memory.
        try {
            return new ImageDao().download(imgUrl);
        } catch (final Throwable th) {
            if (th instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
            return null;
        }
    }

    /**
     * 쓰래드에서 파일로 부터 이미지를 읽어옴
     *
     * @param imgPath 읽어올 이미지 파일 경로
     * @return bitmap
     */
    private Bitmap getBitmap(final String imgPath) {
        // Same failure handling as getBitmapFromUrl, for a local file.
        try {
            return decodeFile(new File(imgPath));
        } catch (final Throwable th) {
            if (th instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
            return null;
        }
    }

    /**
     * 파일로 부터 이미지를 읽어옴
     *
     * @param file
     * @return 읽어들인 bitmap
     */
    private Bitmap decodeFile(final File file) {
        try {
            // The first pass reads only the dimensions (inJustDecodeBounds), so no pixel memory is
            // allocated.
            final BitmapFactory.Options optsSize = new BitmapFactory.Options();
            optsSize.inJustDecodeBounds = true;
            final FileInputStream streamSize = new FileInputStream(file);
            BitmapFactory.decodeStream(streamSize, null, optsSize);
            streamSize.close();

            int suggestedWidth = 25;
            int suggestedHeight = 25;
            int requiredWidth = optsSize.outWidth;
            int requiredHeight = optsSize.outHeight;

            // The sample size doubles while both halved dimensions stay at least 25, then backs
            // off one step. For 1000x800 the halving gives 500x400, 250x200, 125x100, 62x50 and
            // 31x25 with size 32; 15 is below 25, so the loop stops and the size drops to 16,
            // decoding to about 62x50.
            int sampleSize = 1;
            while (requiredWidth / 2 >= suggestedWidth
                    && requiredHeight / 2 >= suggestedHeight) {
                requiredWidth = requiredWidth / 2;
                requiredHeight = requiredHeight / 2;
                sampleSize = sampleSize * 2;
            }
            if (sampleSize >= 2) {
                sampleSize = sampleSize / 2;
            }

            // The second pass decodes pixels with the computed sample size from a fresh stream,
            // because the first stream has been read through.
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;

            final FileInputStream stream = new FileInputStream(file);
            final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opts);
            stream.close();
            return bitmap;
        } catch (final IOException e) {
            // Ignore
        }
        // Reached when either stream fails to open or read.
        return null;
    }

    /**
     * 이미지를 업로드하기 위해서 축소 및 압축 시켜줌
     *
     * @param defaultPath
     * @param imageSeq
     * @return
     */
    public String decodeFileForUpload(final File defaultPath,
                                      final int imageSeq
    ) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; inTempStorage gives the
        // decoder a 16 KB work buffer.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inTempStorage = new byte[16 * 1024];

        final Bitmap srcBitmap = BitmapFactory.decodeFile(defaultPath.getPath(),
                options
        );
        // A file that is missing or cannot be decoded is reported as a TextAtException with code
        // 400.
        if (srcBitmap == null) {
            throw new TextAtException(400, "image_null");
        }

        // The width is fixed at 380 and the height keeps the aspect ratio: a 1000x750 photo
        // becomes 380x285.
        final int dstWidth = 380;
        final int dstHeight = (srcBitmap.getHeight() * dstWidth) / srcBitmap.getWidth();
        final int limitSize = 1024 * 100;

        ByteArrayOutputStream byteArrayOutputStream = null;

        // Quality starts at 100 and drops by 5 until the JPEG is under 100 KB. The last attempt is
        // at 65, and if that is still too large its output is written anyway.
        int quality = 100;
        // 원하는 사이즈 까지 압축 반복
        while (quality > 60) {
            // A new stream each round, so it holds only the latest attempt.
            byteArrayOutputStream = new ByteArrayOutputStream();

            // A fresh scaled bitmap is made and recycled each round; only the compressed bytes
            // carry over.
            final Bitmap resizeBitmap =
                    Bitmap.createScaledBitmap(srcBitmap,
                            dstWidth,
                            dstHeight,
                            true
                    );

            resizeBitmap.compress(Bitmap.CompressFormat.JPEG,
                    quality,
                    byteArrayOutputStream
            );
            resizeBitmap.recycle();

            if (byteArrayOutputStream.size() < limitSize) {
                break;
            }

            quality -= 5;
        }

        // Output goes to a textat directory under the external storage root, created if missing.
        final File outPath =
                new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath(),
                        "/textat/"
                );
        if (!outPath.exists()) {
            outPath.mkdir();
        }

        // The file is named by imageSeq alone, and an existing file with that number is deleted
        // before writing.
        final File newFile = new File(outPath.getAbsolutePath() + "/" + imageSeq);
        if (newFile.exists()) {
            newFile.delete();
        }

        final FileOutputStream fos = new FileOutputStream(newFile.getPath());
        try {
            fos.write(byteArrayOutputStream.toByteArray());
        } finally {
            fos.close();
        }

        return newFile.getPath();
    }

    /**
     * True when the view has since been bound to another path, or its entry is gone (cache cleared
     * or view collected); callers then discard their work.
     */
    private boolean imageViewReused(final ImageFileInfo imageFileInfo) {
        final String tag = imageViews.get(imageFileInfo.getImageView());
        return tag == null || !tag.equals(imageFileInfo.getPath());
    }

    /**
     * cache를 삭제
     */
    public void clearCache() {
        // Clearing imageViews also makes in-flight loaders treat their views as reused, so they
        // leave those views alone.
        imageViews.clear();
        memoryCache.clear();
    }

    /**
     * 실제 비트맵을 보여줌
     */
    private class BitmapDisplayer implements Runnable {
        private final Bitmap bitmap;
        private final ImageFileInfo photoToLoad;

        public BitmapDisplayer(final Bitmap loadedBitmap,
                               final ImageFileInfo photoToLoad
        ) {
            this.bitmap = loadedBitmap;
            this.photoToLoad = photoToLoad;
        }

        public void run() {
            try {
                // Checked again on the handler thread, since the view may have been rebound after
                // this task was posted.
                if (imageViewReused(photoToLoad)) {
                    return;
                }

                if (bitmap != null) {
                    photoToLoad.getImageView().setImageBitmap(bitmap);
                    if (onImageLoadingListener != null) {
                        onImageLoadingListener.onFinish(true);
                    }
                } else {
                    // A failed load clears the drawable, removing the placeholder, and reports
                    // false.
                    photoToLoad.getImageView()
                            .setImageDrawable(null);
                    if (onImageLoadingListener != null) {
                        onImageLoadingListener.onFinish(false);
                    }
                }
            } catch (Throwable th) {
                // Ignore
            }
        }
    }

    /**
     * 이미지의 다운로드 요청을 처리하기 위한 쓰래드
     */
    private class PhotosLoader implements Runnable {
        private final ImageFileInfo photoToLoad;

        public PhotosLoader(final ImageFileInfo photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        public void run() {
            try {
                // Skips the load entirely if the view was rebound while the task waited in the
                // queue.
                if (imageViewReused(photoToLoad)) {
                    return;
                }

                final Bitmap bitmap;
                // Paths starting with "http" are fetched through ImageDao.download; all others are
                // decoded as local files.
                if (photoToLoad.getPath().startsWith("http")) {
                    bitmap = getBitmapFromUrl(photoToLoad.getPath());
                } else {
                    bitmap = getBitmap(photoToLoad.getPath());
                }

                // The result is cached under the path before the second reuse check, so even a
                // discarded load serves later requests for the same path.
                memoryCache.put(photoToLoad.getPath(), bitmap);

                if (imageViewReused(photoToLoad)) {
                    return;
                }

                final BitmapDisplayer bitmapDisplayer =
                        new BitmapDisplayer(bitmap, photoToLoad);
                // Hands display to the handler's thread.
                handler.post(bitmapDisplayer);
            } catch (Throwable th) {
                // Ignore
            }
        }
    }
}
