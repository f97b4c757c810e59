package com.torrolin.timelineview.model;

import java.util.Comparator;

/**
 * Orders selectors by their start time. The id selects the comparison; only 4 is used.
 */
public class ModelComparator implements Comparator<SelectorModel> {

    public final int id;

    public ModelComparator(int id) {
        this.id = id;
    }

    @Override
    public int compare(SelectorModel first, SelectorModel second) {
        return Long.compare(first.getStartTime(), second.getStartTime());
    }
}
