package com.lorvevex.videoeditor.videomaker.model;

import com.brirolio.imageeditor.MusicTrack;

import java.util.Comparator;

public class SortByIEMusic implements Comparator<MusicTrack> {
    @Override
    public int compare(MusicTrack o1, MusicTrack o2) {
        // Sorts ascending by the int returned from onDestroy() on each track.
        return o1.onDestroy() - o2.onDestroy();
    }
}
