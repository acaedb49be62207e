// Stand-in for com.zhihu.matisse.engine.impl.PicassoEngine (the Matisse picker library, not served): the
// Picasso thumbnail loader the app names; nothing asks it to load here.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
