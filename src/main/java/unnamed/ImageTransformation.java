/*
 * Transforms an image resource to a target width and height; also a cache key.
 */
package unnamed;

import android.content.Context;

public interface ImageTransformation extends CacheKey {

    ImageResource transform(Context context, ImageResource resource, int width, int height);
}
