// Stand-in for GalleryFinal (the phone's gallery): openGallerySingle hands back the image file of
// this machine named by system property shengxian.photo, else reports a failure.
package cn.finalteam.galleryfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        String path = System.getProperty("shengxian.photo");
        if (path == null || !new File(path).isFile()) {
            callback.onHanlderFailure(requestCode, "没有找到图片");
            return;
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(path);
        List<PhotoInfo> list = new ArrayList<>();
        list.add(photo);
        callback.onHanlderSuccess(requestCode, list);
    }
}
