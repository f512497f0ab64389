package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;

import com.prisario.photoeditor.entity.TemplateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage layouts for 1 to 18 photos (each count: the layouts that split the collage into rows
 * of cells and the same turned by 90 degrees), and the poster templates of a type.
 */
public final class TemplateHelper {
    public static final int MAX_AMOUNT = 18;
    private static TemplateHelper instance;
    private final List<Template> templates = new ArrayList<>();

    private TemplateHelper() {
        for (int amount = 1; amount <= MAX_AMOUNT; amount++) {
            int index = 0;
            for (int[] rows : rowSplits(amount)) {
                templates.add(build(amount, index++, rows, false));
                if (rows.length > 1 || rows[0] > 1) {
                    templates.add(build(amount, index++, rows, true));
                }
            }
        }
    }

    public static synchronized TemplateHelper get() {
        if (instance == null) {
            instance = new TemplateHelper();
        }
        return instance;
    }

    /** Every layout, ordered by the number of photos. */
    public List<Template> getAllTemplates() {
        return new ArrayList<>(templates);
    }

    /** The layouts for amount photos. */
    public List<Template> getTemplates(int amount) {
        List<Template> result = new ArrayList<>();
        for (Template template : templates) {
            if (template.getAmount() == amount) {
                result.add(template);
            }
        }
        return result;
    }

    /** The poster templates of bean whose type is type. */
    public static List<TemplateBean.Template> getTemplatesOfType(TemplateBean bean, String type) {
        List<TemplateBean.Template> result = new ArrayList<>();
        for (TemplateBean.Template template : bean.getTemplates()) {
            if (type.equals(template.getType())) {
                result.add(template);
            }
        }
        return result;
    }

    /** Cells a row, rows as even as they come: one row, two rows, and a near-square grid. */
    private static List<int[]> rowSplits(int amount) {
        List<int[]> splits = new ArrayList<>();
        splits.add(new int[]{amount});
        for (int rowCount : new int[]{2, (int) Math.round(Math.sqrt(amount))}) {
            if (rowCount < 2 || rowCount > amount || (splits.size() > 1 && splits.get(1).length == rowCount)) {
                continue;
            }
            int[] rows = new int[rowCount];
            for (int i = 0; i < amount; i++) {
                rows[i % rowCount]++;
            }
            splits.add(rows);
        }
        return splits;
    }

    private static Template build(int amount, int index, int[] rows, boolean turned) {
        List<RectF> cells = new ArrayList<>();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r]; c++) {
                float a = (float) c / rows[r], b = (float) (c + 1) / rows[r];
                float top = (float) r / rows.length, bottom = (float) (r + 1) / rows.length;
                cells.add(turned ? new RectF(top, a, bottom, b) : new RectF(a, top, b, bottom));
            }
        }
        return new Template("collage/" + amount + "_" + index + ".png", null, cells);
    }
}
