package com.lorvevex.videoeditor.videomaker.model;

import com.brirolio.imageeditor.IEMusic;

import java.util.Comparator;

public class SortByIEMusic implements Comparator<IEMusic> {
    @Override
    public int compare(IEMusic o1, IEMusic o2) {
        // Sorts ascending by the int returned from getLocationY() on each track, its lane position.
        return o1.getLocationY() - o2.getLocationY();
    }
}
