// Stand-in for com.zhihu.matisse.engine.ImageEngine (the Matisse picker library, not served): the type of
// the thumbnail loader the app hands over; the system picker draws its own thumbnails.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
