/*
 * Opens the gallery library's single-image picker with request code 1000. The chosen image is
 * delivered to the callback the caller passes in.
 */
package com.fenrebex.auxiliary.Utils;

import cn.finalteam.galleryfinal.GalleryFinal;

/** 从相册选图 */
public class SelectPictureUtils {

    private static final int REQUEST_CODE_GALLERY = 1000;

    /** 单选一张图片，结果交给 callback */
    public static void RadioAlbum(GalleryFinal.OnHanlderResultCallback callback) {
        GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, callback);
    }
}
