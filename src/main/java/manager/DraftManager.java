package manager;

import android.graphics.Bitmap;

import com.prisario.photoeditor.model.draft.DraftEntity;
import com.prisario.photoeditor.model.draft.DraftState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.event.DraftUpdateEvent;
import app.event.MainThreadEventBus;
import util.JsonUtil;
import util.PathUtil;

/**
 * The saved editor drafts: each draft keeps its files (its "thumb" and its editor's state,
 * STATE_FILE, among them) in its own folder under the "Draft" folder, and the list of drafts, in
 * order, is a JSON file there.
 */
public final class DraftManager {
    private static final String LIST_FILE = "drafts.json";
    private static final String STATE_FILE = "draft.json";

    private DraftManager() {
    }

    private static File listFile() {
        return new File(PathUtil.getDirectory("Draft"), LIST_FILE);
    }

    /** The saved drafts, in the order last saved; an empty list when there are none. */
    public static synchronized List<DraftEntity> getDrafts() {
        return getDrafts(false);
    }

    /** As getDrafts(); with forUpdate, a list file that cannot be read throws instead of reading as empty. */
    private static List<DraftEntity> getDrafts(boolean forUpdate) {
        File file = listFile();
        if (file.exists()) {
            try {
                List<DraftEntity> drafts = JsonUtil.fromJsonList(readText(file), DraftEntity.class);
                if (drafts != null) {
                    return new ArrayList<>(drafts);
                }
            } catch (IOException e) {
                if (forUpdate) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new ArrayList<>();
    }

    /** Writes the list as the saved drafts. */
    public static synchronized void saveDrafts(List<DraftEntity> drafts) {
        try (OutputStream out = new FileOutputStream(listFile())) {
            out.write(JsonUtil.toJson(new ArrayList<>(drafts)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** Removes the draft and its folder; notify tells the screens to reload the list. */
    public static synchronized void deleteDraft(DraftEntity draft, boolean notify) {
        List<DraftEntity> drafts = getDrafts(true);
        drafts.remove(draft);
        deleteFiles(new File(draft.getPath()));
        saveDrafts(drafts);
        if (notify) {
            MainThreadEventBus.getInstance().post(DraftUpdateEvent.create(true));
        }
    }

    /** Removes the drafts and their folders, then tells the screens to reload the list. */
    public static synchronized void deleteDrafts(List<DraftEntity> toDelete) {
        List<DraftEntity> drafts = getDrafts(true);
        for (DraftEntity draft : toDelete) {
            drafts.remove(draft);
            deleteFiles(new File(draft.getPath()));
        }
        saveDrafts(drafts);
        MainThreadEventBus.getInstance().post(DraftUpdateEvent.create(true));
    }

    /**
     * Writes the editor's state into the draft's folder (a new draft: one named by the current
     * millisecond) and lists the draft first, as the last saved; the screens reload the list.
     */
    public static synchronized DraftEntity saveDraft(DraftEntity draft, int type, String name, DraftState state) {
        long now = System.currentTimeMillis();
        if (draft == null) {
            draft = new DraftEntity();
            draft.setType(type);
            draft.setName(name);
            draft.setCreateTime(now);
            draft.setPath(new File(PathUtil.getDirectory("Draft"), String.valueOf(now)).getPath());
        }
        File dir = new File(draft.getPath());
        dir.mkdirs();
        draft.setModifiedTime(now);
        draft.setThumbnail(new File(dir, "thumb").getPath());
        writeBitmap(state.thumb, new File(dir, "thumb"));
        if (state.edited != null) {
            writeBitmap(state.edited, state.editedFile(draft));
        }
        try (OutputStream out = new FileOutputStream(new File(dir, STATE_FILE))) {
            out.write(JsonUtil.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<DraftEntity> drafts = getDrafts(true);
        drafts.remove(draft);
        drafts.add(0, draft);
        saveDrafts(drafts);
        MainThreadEventBus.getInstance().post(DraftUpdateEvent.create(true));
        return draft;
    }

    /** The editor's state kept in the draft's folder; null when it has none. */
    public static DraftState readState(DraftEntity draft) {
        try {
            return JsonUtil.fromJson(readText(new File(draft.getPath(), STATE_FILE)), DraftState.class);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
    }

    /** JPEG for a .jpg or .jpeg name, else PNG. */
    private static void writeBitmap(Bitmap bitmap, File file) {
        boolean jpeg = file.getName().toLowerCase().matches(".*\\.(jpe?g)");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
        }
    }

    /** Copies the draft's folder to the copy's path and lists the copy right after the draft. */
    public static synchronized void copyDraft(DraftEntity draft, DraftEntity copy) {
        copyFiles(new File(draft.getPath()), new File(copy.getPath()));
        long now = System.currentTimeMillis();
        copy.setCreateTime(now);
        copy.setModifiedTime(now);
        copy.setThumbnail(copy.getPath() + File.separator + "thumb");
        List<DraftEntity> drafts = getDrafts(true);
        int index = drafts.indexOf(draft);
        drafts.add(index < 0 ? drafts.size() : index + 1, copy);
        saveDrafts(drafts);
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    private static void copyFiles(File from, File to) {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyFiles(child, new File(to, child.getName()));
                }
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        }
    }
}
