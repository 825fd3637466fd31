package app.photo.fragments

import com.ixsadex.android.datas.bean.Photo

/**
 * Orders photos by urlPhoto, the order PhotosFragment2's slideshow uses, so a position in the grid
 * opens the same photo in the slideshow.
 */
class PhotoComparator : Comparator<Photo> {
    override fun compare(first: Photo, second: Photo): Int = compareValues(first.urlPhoto, second.urlPhoto)
}
