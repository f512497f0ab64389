/*
 * Immutable event reporting that an image was selected or deselected. create pairs the image with
 * its selected flag, and the getters return both unchanged.
 */
package app.event;

import com.prisario.gallery.entity.ImageEntity;

public class ImageSelectEvent {
  private final ImageEntity image;
  private final boolean selected;

  private ImageSelectEvent(ImageEntity image, boolean selected) {
    this.image = image;
    this.selected = selected;
  }

  public static ImageSelectEvent create(ImageEntity imageEntity, boolean selected) {
    return new ImageSelectEvent(imageEntity, selected);
  }

  public ImageEntity getImage() {
    return image;
  }

  public boolean isSelected() {
    return selected;
  }
}
