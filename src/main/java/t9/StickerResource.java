package t9;

/** A sticker the editor can place: an image file. */
public interface StickerResource {
    String getPath();
}
