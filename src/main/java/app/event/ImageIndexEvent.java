/*
 * Event carrying a fixed index, with instances made only through the static create factory.
 */
package app.event;

import com.prisario.gallery.entity.ImageEntity;

public class ImageIndexEvent {

  public final int index;
  private ImageEntity image;

  private ImageIndexEvent(int index) {
    this.index = index;
  }

  public static ImageIndexEvent create(int index) {
    return new ImageIndexEvent(index);
  }

  public ImageEntity getImage() {
    return image;
  }
}
