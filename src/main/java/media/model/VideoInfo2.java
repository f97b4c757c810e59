package media.model;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * Reads duration, size and rotation metadata of a video
 */

public class VideoInfo2 {

    public float width = 0;
    public float height = 0;
    public float rotation = 0;

    public float bitrate = 0 ;
    public long durationMs = 0 ;
    public String mimeType = "";
    public Uri sourceUri = null;

    /**
     * Returns this object once it is filled, or null on any failure.
     */
    public VideoInfo2 readMetadata(Context context, Uri source) {

        MediaMetadataRetriever metadataRetriever = null;
        try
        {
            // Create an instance of the MediaMetaDataRetriever
            // This is responsible for retrieving metadata from the media source
            metadataRetriever = new MediaMetadataRetriever();

            metadataRetriever.setDataSource(context, source);

            // Extract metadata information
            long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A missing key gives null. The parse calls then throw, and the catch below turns that
            // into a null result.
            float videoWidth = Float.parseFloat(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            float videoHeight = Float.parseFloat(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            String mimetype = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // Rotation in degrees as reported by MediaMetadataRetriever.
            float rotation = Float.parseFloat(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // Fields are assigned only after every value has parsed, so a failure leaves this
            // object unchanged.
            this.sourceUri = source;
            this.durationMs = duration;
            this.width = videoWidth;
            this.height = videoHeight;

            this.mimeType = mimetype;
            this.rotation = rotation;

            return this;

        } catch (Exception exceptione) {
            // Handle exceptions (e.g., file not found, unsupported format)
            exceptione.printStackTrace();
        } catch (Error error) {
            // Errors are caught too, so the caller gets null instead of a thrown Error.
            error.printStackTrace();
        } finally {
            // Release the MediaMetaDataRetriever instance, also when a value failed
            try {
                if (metadataRetriever != null) metadataRetriever.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return null;
    }

}
