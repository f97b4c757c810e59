package wseemann.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.nio.ByteBuffer;

public class FFFrameDataRetriever {

    public static final int OPTION_PREVIOUS_SYNC = 0x00;
    public static final int OPTION_NEXT_SYNC = 0x01;
    public static final int OPTION_CLOSEST_SYNC = 0x02;
    public static final int OPTION_CLOSEST = 0x03;

    private native void native_frame_setup();
    private native void native_frame_finalize();
    private static native void native_frame_init();
    public native void setDataSource(String path);
    public native byte[] getScaledFrameAtTimeJNI(long timeUs, int option, int scaledWidth, int scaledHeight);
    public native boolean releaseJNI();

    /**
     * Native code finds this field by name, so renaming it breaks the native side.
     */
    private long mNativeContext1; // accessed by native methods

    private static final String[] JNI_LIBRARIES = {
            "avutil",
            "swscale",
            "avcodec",
            "avformat",
            "native-lib"
    };

    static {
        // FFmpeg libraries load before native-lib, which links against them, and native_frame_init
        // runs only after all of them are loaded.
        for (int i = 0; i < JNI_LIBRARIES.length; i++) {
            System.loadLibrary(JNI_LIBRARIES[i]);
        }

        native_frame_init();
    }

    public FFFrameDataRetriever() {
        native_frame_setup();
    }

    /**
     * Call it when done with FFFrameDataRetriever object.
     */
    public boolean release() {
        return releaseJNI();
    }

    @Override
    public void finalize() throws Throwable {
        try {
            native_frame_finalize();
        } finally {
            super.finalize();
        }
    }

    public void setDataSource(Context context, Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException();
        }

        String scheme = uri.getScheme();
        // A missing scheme is treated as a local path, like file:, and only the path is passed.
        // Other schemes pass the full URI string.
        if(scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
            return;
        }

        setDataSource(uri.toString());
    }

    /**
     *
     * @param timeUs the frame time
     * @param option How to handle finding the relative frame, either {@link #OPTION_PREVIOUS_SYNC},
     *               {@link #OPTION_NEXT_SYNC}, {@link #OPTION_CLOSEST_SYNC}, or {@link #OPTION_CLOSEST}.
     * @param scaledWidth The width to scale the frame to
     * @param scaledHeight  The height to scale the frame to
     * @return  The Bitmap of the frame
     */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int scaledWidth, int scaledHeight) {

        // Valid options are the contiguous range 0 to 3.
        if (option < OPTION_PREVIOUS_SYNC ||
                option > OPTION_CLOSEST) {
            throw new IllegalArgumentException("Unsupported option: " + option);
        }

        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        byte[] data = getScaledFrameAtTimeJNI(timeUs, option, scaledWidth, scaledHeight);

        if (data != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // The native bytes are read as packed ARGB_8888 at 4 bytes per pixel, so 320x240 needs
            // 307,200 bytes. A null native result gives a null Bitmap.
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(byteBuffer);
        }

        return bitmap;
    }
}
